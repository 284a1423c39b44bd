/*
 * Retrofit GET that fetches a VodResponse for one aliVideoId, emitted as an RxJava Observable.
 */
package com.baijiahulian.maodou.data.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface VodApi {
    @GET("/api/feihua/v1/course/session/vodAuth")
    fun getVodAuth(
        @Query("aliVideoId") aliVideoId: String
    ): Observable<VodResponse>
}
