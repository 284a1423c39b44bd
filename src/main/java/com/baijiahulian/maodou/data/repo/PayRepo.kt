/*
 * Exposes the payment endpoints of PayApi as Observables. Each method forwards its arguments to
 * one PayApi call and composes the result with ApiTransformer, so callers receive the transformed
 * stream rather than the raw one. The PayApi proxy is built through BackendService only on first
 * use and is then reused. One shared PayRepo is handed out through the companion's lazy instance.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.api.PayApi
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.data.vo.PayOrderModel
import com.baijiahulian.maodou.data.vo.PayOrderState
import com.baijiahulian.maodou.data.vo.PayQRInfo
import com.baijiahulian.maodou.data.vo.PaySourceModel
import io.reactivex.Observable

class PayRepo : IPayRepo {

    /**
     * Creating the service lazily defers the BackendService lookup until the first request instead
     * of doing it at construction; Kotlin's default lazy mode is synchronized, so concurrent first
     * calls share one proxy.
     */
    private val payApiLazy = lazy { BackendService.getInstance().createService(PayApi::class.java) }
    private val payApi: PayApi get() = payApiLazy.value


    override fun loopPayOrderState(uid: String, orderNo: String): Observable<PayOrderState> {
        return payApi.loopPayOrderState(uid, orderNo).compose(ApiTransformer())
    }

    override fun getPayResource(uid: String, payChannel: String): Observable<PaySourceModel> {
        return payApi.getPaySource(uid, payChannel).compose(ApiTransformer())
    }

    override fun prepareOrder(uid: String, productId:String, platform:String, inviteUid:String, payChannel:String, activityId:String): Observable<PayOrderModel> {
        val map = HashMap<String, String>()
        map["uid"] = uid
        map["productId"] = productId
        map["platform"] = platform
        map["inviteUid"] = inviteUid
        map["payChannel"] = payChannel
        map["activityId"] = activityId
        return payApi.prepareOrder(uid,productId,platform,inviteUid,payChannel,activityId).compose(ApiTransformer())
    }


    override fun getPayQR(customOrderId: String): Observable<PayQRInfo>{
        // The uid is read from AuthManager at call time, not passed in, so the QR is requested for
        // whichever user is signed in when this runs.
        return payApi.getPayQR(AuthManager.getInstance().uid, customOrderId)
                .compose(ApiTransformer())
    }

    override fun getHomeInfoForPay(uid: String): Observable<HomeInfo>{
        return payApi.getHomeInfoForPay(uid)
                .compose(ApiTransformer())
    }

    override fun exchange(uid: String, redeemCode: String): Observable<Any> {
        return payApi.exchange(uid, redeemCode).compose(ApiTransformer())
    }

    companion object {
        val instance: IPayRepo by lazy {
            PayRepo()
        }
    }
}
