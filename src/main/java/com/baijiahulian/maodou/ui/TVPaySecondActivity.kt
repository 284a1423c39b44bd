/*
 * Shows a payment QR page built with the pay classes under tv.huan.huanpay4. onCreate calls
 * createQR, which fills a parameter object from the order extras and fixed strings, makes
 * huangwangPayLayout visible and hands the parameters, with this activity, to huanwangPayWebView.
 * On the huanwangtv channel, while that layout is visible, key presses go to the page's onKeyBack
 * script instead of the default handling.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.utils.ChannelUtils
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.layout_pay_qr_huangwang.*

class TVPaySecondActivity : BaseMvvmActivity<BaseViewModel>() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createQR()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so the superclass never sees it; if loadUrl throws,
        // false is returned and the superclass is skipped as well.
        if (ChannelUtils.checkChannel("huanwangtv")){
            val wantBack = huangwangPayLayout.visibility == View.VISIBLE
            if (wantBack){//支付二维码的页面
                try {
                    FileLogger.debug("BaseActivity", "onKey up huanwang")
                    huanwangPayWebView.loadUrl("javascript:onKeyBack()")
                    return true
                }catch (e:Exception){
                    e.printStackTrace()
                    return false
                }

            }
        }
        return super.onKeyDown(keyCode, event)

    }

    private fun createQR() {
        val payParams = tv.huan.huanpay4.a.b_2().apply {
            a = intent.getStringExtra("order_num")
            s = "YOUR_APP_PAY_ID"
            l = "YOUR_APP_ID"
            b = intent.getStringExtra("order_pay_name")
            c = "1"
            e = intent.getStringExtra("order_price")
            g = "rmb"
            j = intent.getStringExtra("callback_url")
            h = "19|22"
            t = intent.getStringExtra("signtype")
            // Uses the signed-in user's id and falls back to the device id when userInfo2 or its
            // userId is null.
            val uid = AuthManager.getInstance().userInfo2?.userId ?: AuthManager.getInstance().getDeviceId()
            m = uid
        }
        // The posted runnable runs after the current message finishes, and by then the layout has
        // already been made visible below.
        huangwangPayLayout.post {
            hideGudieFocusView()
        }
        huangwangPayLayout.visibility = View.VISIBLE
        huanwangPayWebView.a(this, payParams)

    }

    override fun getLayout(): Int {
       return R.layout.layout_pay_qr_huangwang
    }

    // These keys hold the same strings that createQR reads as literals, so a caller building the
    // intent must use exactly these names.
    companion object {
        const val ORDER_NUM = "order_num"
        const val ORDER_PAY_NAME = "order_pay_name"
        const val ORDER_PRICE = "order_price"
        const val ORDER_CALLBACK_URL = "callback_url"
        const val ORDER_SIGNTYPE = "signtype"
    }

}
