/*
 * Retrofit declarations for the app's configuration calls: the store-review check, a device report
 * and per-user settings, each returning an RxJava Observable of the HttpResponse wrapper.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.AuditData
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ConfigApi {

    /** Whether this channel is under a store's review, for this device */
    @GET("/api/feihua/v1/config/audit")
    fun getAuditConfig(@Query("deviceinfo") deviceinfo: String): Observable<HttpResponse<AuditData>>

    /**
     * Sends the same device string as a form field and answers with the same AuditData as the
     * audit check.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/config/baidu/phone")
    fun sendPhoneInfoForBaidu(@Field("deviceinfo") deviceinfo: String): Observable<HttpResponse<AuditData>>

    /** The settings for a user */
    @GET("/api/feihua/v1/config/info")
    fun getConfig(@Query("type") type: String,
                  @Query("version") version: Int,
                  @Query("uid") uid: String): Observable<HttpResponse<ConfigData>>
}
