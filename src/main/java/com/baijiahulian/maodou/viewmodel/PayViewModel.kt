/*
 * Exposes the payment flow to the UI by forwarding each call to the injected IPayRepo and
 * returning the repository's Observable as is. Nothing is subscribed or cached here, so callers
 * decide when requests run. getHomeInfoForPay and exchange look up the user id from AuthManager
 * themselves, while the other calls take it as a parameter.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.repo.IPayRepo
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.data.vo.PayOrderModel
import com.baijiahulian.maodou.data.vo.PayOrderState
import com.baijiahulian.maodou.data.vo.PayQRInfo
import com.baijiahulian.maodou.data.vo.PaySourceModel
import io.reactivex.Observable

class PayViewModel(private val payRepo: IPayRepo):BaseViewModel(){

    fun loopPayOrderState(uid: String, orderNo: String): Observable<PayOrderState> {
        return payRepo.loopPayOrderState(uid, orderNo)
    }

    fun getPayResource(uid: String, payChannel: String): Observable<PaySourceModel> {
        return payRepo.getPayResource(uid, payChannel)
    }

    fun prepareOrder(uid: String, productId: String, platform: String, inviteUid: String, payChannel: String, activityId: String): Observable<PayOrderModel> {
        return payRepo.prepareOrder(uid, productId, platform, inviteUid, payChannel, activityId)
    }

    fun getPayQR(customOrderId: String): Observable<PayQRInfo> {
        return payRepo.getPayQR(customOrderId)
    }

    fun getHomeInfoForPay(): Observable<HomeInfo> {
        // Reads the uid from AuthManager at call time, so the request follows whichever user is
        // signed in at that moment.
        return payRepo.getHomeInfoForPay(AuthManager.getInstance().uid)
    }

    fun exchange(exchangeCode: String) : Observable<Any> {
        // When userInfo2 is missing the exchange request is still sent, with an empty uid instead
        // of failing here.
        val uid = AuthManager.getInstance().userInfo2?.uid ?: ""
        return payRepo.exchange(uid, exchangeCode)
    }
}
