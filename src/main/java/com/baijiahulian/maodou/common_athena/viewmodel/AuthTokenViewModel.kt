/*
 * Passes the injected repository's Athena token request through unchanged, so whoever builds this
 * view model decides which repository backs it.
 */
package com.baijiahulian.maodou.common_athena.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.common_athena.repo.AuthCodeApiRepository
import io.reactivex.Observable

class AuthTokenViewModel(private val queryAuthCodeApiRepository: AuthCodeApiRepository) : BaseViewModel() {

    fun getAthenaAuthToken(): Observable<AthenaTokenBean> {
        return queryAuthCodeApiRepository.getAthenaAuthToken()
    }
}
