/*
 * Declares Retrofit endpoints for a user's achievement data. The two GET calls send uid as a query
 * parameter, the POST reports a pop-up box click, and each returns an RxJava Observable.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.AchieveBadgeResponse
import com.baijiahulian.maodou.data.vo.AchieveInfoResponse
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CardApi {

    @GET("/api/feihua/v1/user/achieve/info")
    fun getAchieveInfo(@Query("uid") uid: String): Observable<AchieveInfoResponse>

    @GET("/api/feihua/v1/user/achieve/view")
    fun getAchieveBadge(@Query("uid") uid: String): Observable<AchieveBadgeResponse>

    /**
     * FormUrlEncoded is needed because uid goes in the POST body as a form field, not in the URL.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/achieve/popBox/click")
    fun achievementReport(@Field("uid") uid: String): Observable<AchievementReportResponse>

}
