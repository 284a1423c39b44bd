/*
 * Retrofit declarations for the purchase flow, each taking the user's uid and returning an RxJava
 * Observable. Order identifiers are plain strings that the caller passes from one call to the
 * next; nothing here links prepareOrder's answer to the QR or state calls.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.data.vo.HomeInfoResponse
import com.baijiahulian.maodou.data.vo.PayOrderRespone
import com.baijiahulian.maodou.data.vo.PayOrderStateResponse
import com.baijiahulian.maodou.data.vo.PayQRInfo
import com.baijiahulian.maodou.data.vo.PaySourceResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The purchase: an order for a product, its pay QR code, the order's state, the pay page's
 * resources, and redeeming a code.
 */
interface PayApi {

    /**
     * Each subscription makes one request, so any repeated polling of the state is up to the
     * caller.
     */
    @GET("/api/feihua/v1/pay/order/state")
    fun loopPayOrderState(@Query("uid") uid: String,
                          @Query("orderNo") orderNo: String): Observable<PayOrderStateResponse>

    @GET("/api/feihua/v1/pay/source")
    fun getPaySource(@Query("uid") uid: String,
                     @Query("payChannel") payChannel: String): Observable<PaySourceResponse>

    /**
     * Every field is a string, activityId included, although CanBuy keeps activityId as an Int.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/pay/order/prepare")
    fun prepareOrder(@Field("uid") uid: String,
                     @Field("productId") productId: String,
                     @Field("platform") platform: String,
                     @Field("inviteUid") inviteUid: String,
                     @Field("payChannel") payChannel: String,
                     @Field("activityId") activityId: String): Observable<PayOrderRespone>

    @GET("/api/feihua/v1/pay/qrcode")
    fun getPayQR(@Query("uid") uid: String,
                 @Query("orderId") orderId: String): Observable<HttpResponse<PayQRInfo>>

    /**
     * Answers with the same HomeInfoResponse type as HomeCourseApi.getHomeInfo, but from a
     * different path.
     */
    @GET("/api/feihua/v1/pay/homeInfo")
    fun getHomeInfoForPay(@Query("uid") uid: String): Observable<HomeInfoResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v1/pay/exchange")
    fun exchange(@Field("uid") uid: String,
                 @Field("redeemCode") redeemCode: String): Observable<HttpResponse<Any>>
}
