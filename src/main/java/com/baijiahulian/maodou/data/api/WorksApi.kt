/*
 * Retrofit GET that loads a WorksResponse for one uid, one page per call as chosen by pageNo,
 * emitted as an RxJava Observable.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.WorksResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WorksApi {
    @GET("/api/feihua/v1/user/opus/list")
    fun getWorksList(
        @Query("uid") uid: String,
        @Query("pageNo") pageNo: Int
    ): Observable<WorksResponse>
}
