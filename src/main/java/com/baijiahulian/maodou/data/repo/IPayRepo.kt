/*
 * Declares the payment data calls, each returning a non-null RxJava Observable: home info for
 * paying, preparing an order, the pay QR, pay resources, polling an order's state by order number,
 * and exchanging a redeem code.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.data.vo.PayOrderModel
import com.baijiahulian.maodou.data.vo.PayOrderState
import com.baijiahulian.maodou.data.vo.PayQRInfo
import com.baijiahulian.maodou.data.vo.PaySourceModel
import io.reactivex.Observable

interface IPayRepo {
    fun getHomeInfoForPay(uid: String): Observable<HomeInfo>

    fun getPayQR(
        customOrderId: String
    ): Observable<PayQRInfo>

    fun prepareOrder(
        uid: String,
        productId: String,
        platform: String,
        inviteUid: String, payChannel: String, activityId: String
    ): Observable<PayOrderModel>

    fun getPayResource(uid: String, payChannel: String): Observable<PaySourceModel>

    fun loopPayOrderState(
        uid: String,
        orderNo: String,
    ): Observable<PayOrderState>


    /**
     * The result is typed Any, so the stream gives callers no typed payload.
     */
    fun exchange(
        uid: String,
        redeemCode: String,
    ): Observable<Any>

}
