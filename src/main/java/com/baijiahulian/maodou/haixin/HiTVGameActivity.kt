package com.baijiahulian.maodou.haixin

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.ju.callback.DataCallback
import com.ju.component.account.manager.AccountInfoManager
import com.ju.component.rights.gamesdk.RightsManager
import com.ju.component.rights.gamesdk.callback.ActivityController

/**
 * The app's host of the TV vendor's game/rights SDK (route /haixin/HiTVGameActivity): sets the
 * SDK going in the order it asks for (app info, init in anti-addiction mode, the pay permission
 * first) and shows what it answers: the permission, the account's login and name.
 */
class HiTVGameActivity : Activity(), ActivityController {

    private val mainHandler = Handler(Looper.getMainLooper())
    lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = TextView(this)
        setContentView(status)
        val rights = RightsManager.getInstance()
        rights.setAppInfo(APP_KEY, APP_SECRET, APP_ID, PRODUCT_CODE)
        rights.registerListener(this)
        rights.init(this, 200)
        rights.checkPayPermission(answer { rights.getUserInfo(answer { show("用户：${(it as Bundle).getString("Name")}") }) })
    }

    /** Shows the SDK's error on the screen, or hands its data on */
    private fun answer(onData: (Any?) -> Unit) = object : DataCallback<Any?> {
        override fun onResult(data: Any?) = mainHandler.post { onData(data) }.let { }
        override fun notifyError(code: Int, msg: String?) = mainHandler.post { show("$code $msg") }.let { }
    }

    private fun show(text: String) {
        status.text = if (status.text.isEmpty()) text else "${status.text}\n$text"
    }

    override fun onCheckDone(check: Boolean) {
        show(if (check) "已登录：${AccountInfoManager.getInstance().subscriberId}" else "未登录")
    }

    override fun onDismiss() {}

    override fun onResult(action: Int) {
        show("支付结果：$action")
    }

    override fun getHandler(): Handler = mainHandler

    override fun onDestroy() {
        RightsManager.getInstance().unregisterListener(this)
        RightsManager.getInstance().release()
        super.onDestroy()
    }

    companion object {
        // The keys the vendor issues to the app: not known here, placeholders as the SDK's own
        const val APP_KEY = "YOUR_APP_KEY"
        const val APP_SECRET = "YOUR_APP_SECRET"
        const val APP_ID = "YOUR_APP_ID"
        const val PRODUCT_CODE = "YOUR_PRODUCT_CODE"
    }
}
