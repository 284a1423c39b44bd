package com.baijiahulian.maodou.radio.model

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The leading slash makes each path absolute, so any path in the base URL is dropped. Only
 * getRadioPlayList returns an unwrapped body; the others wrap it in HttpResponse.
 */
interface RadioApi {

    /**
     * 获取电台播放列表
     * @param uid 用户ID
     * @return 电台信息
     */
    @GET("/api/feihua/v2/course/radio/userRadio")
    fun getRadioPlayList(@Query("uid") uid: String): Observable<RadioRespone>


    /**
     * 获取推荐电台播放列表
     * @param uid 用户ID
     * @param showType 展示类型
     * @return 电台信息
     */
    @GET("/api/feihua/v4/course/radio/userRadio")
    fun getRecommendPlayList(@Query("uid") uid: String,@Query("showType") showType: Int): Observable<HttpResponse<RadioPlayListResponse>>

    /**
     * 获取电台类型
     * @param uid 用户ID
     * @return 电台类型状态
     */
    @GET("/api/feihua/v1/course/radioType")
    fun getRadioCheckType(@Query("uid") uid: String): Observable<HttpResponse<RadioCheckStatus>>

}
