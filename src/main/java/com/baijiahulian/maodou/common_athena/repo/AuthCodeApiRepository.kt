/*
 * Lazily builds one shared repository that creates a QueryAuthCodeApi client from BackendService
 * on first use and requests the Athena token for the current AuthManager user.
 */
package com.baijiahulian.maodou.common_athena.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_athena.api.QueryAuthCodeApi
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.Observable

class AuthCodeApiRepository {

    companion object {
        val instance: AuthCodeApiRepository by lazy { AuthCodeApiRepository() }
    }

    private val teamApi: QueryAuthCodeApi by lazy {
        BackendService.getInstance()
            .createService(QueryAuthCodeApi::class.java)
    }

    fun getAthenaAuthToken(): Observable<AthenaTokenBean> {
        // The uid is read on each call, so the request uses whoever is logged in at that moment,
        // and the response goes through ApiTransformer before subscribers see it.
        return teamApi.getAthenaAuthToken(AuthManager.getInstance().uid, 5, 5)
            .compose(ApiTransformer())
    }
}
