/*
 * Retrofit declaration of the log report: a form-encoded POST whose two fields carry the tag and
 * the JSON.
 */
package com.baijiahulian.maodou.common_log.api

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LogApi {

    /** 自建服务器打点: msg 是打点的 tag，params 是事件和参数的 JSON */
    @FormUrlEncoded
    @POST("/api/feihua/v1/log/report")
    fun logReport(@Field("msg") msg: String, @Field("params") params: String): Observable<HttpResponse<Any>>
}
