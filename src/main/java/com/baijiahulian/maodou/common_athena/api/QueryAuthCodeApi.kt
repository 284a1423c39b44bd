/*
 * Declares a Retrofit GET endpoint that fetches an access token for a uid, client id and app type,
 * emitted as an RxJava Observable of the wrapped token bean.
 */
package com.baijiahulian.maodou.common_athena.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * @compdesc 获取授权code
 */
interface QueryAuthCodeApi {

    @GET("/api/feihua/v1/user/customer/getAccessToken")
    fun getAthenaAuthToken(@Query("uid") uid: String, @Query("clientId") clientId: Int, @Query("appType") appType: Int): Observable<HttpResponse<AthenaTokenBean>>

}
