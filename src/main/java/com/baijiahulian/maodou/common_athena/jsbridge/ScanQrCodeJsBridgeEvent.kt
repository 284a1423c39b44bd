/*
 * Lets the web page scan a QR code. registerHandler stores the bridge callback and asks for the
 * camera permission through RxPermissions. Once the permission is granted, it opens the activity
 * routed at /home/HomePoemActivity via jsBridge.startForResult, with request code 1 and this
 * handler as the event. The result comes back through onActivityResult, which replies to the
 * stored callback with a scanResult field. Because the callback is kept in a field, a second call
 * before a result arrives replaces the first one.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject

//扫描二维码

@Alias(value = "scanQrCode")
class ScanQrCodeJsBridgeEvent : IRegisterHandler {

    companion object

    private var callback: JSBridgeWebView.WVJBResponseCallback<Any>? = null

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        this.callback = callback
        RxPermissions(athenaWebViewActivity).requestEach(Manifest.permission.CAMERA)
            .subscribe {
                // In both denial branches the user only sees a toast, and the stored callback is
                // never answered.
                when {
                    it.granted -> {
                        startHomePoemActivity(athenaWebViewActivity, jsBridge, this)
                    }
                    it.shouldShowRequestPermissionRationale -> {
                        DisplayUtil.showToast("需要相机权限")
                    }
                    else -> {
                        DisplayUtil.showToast("需要配置相机权限")
                    }
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val jsonObject = JSONObject()
        jsonObject.put("scanResult", "")
        // scanResult stays empty unless the result is RESULT_OK for request code 1 and carries a
        // non-null string under "backtoLastActivity".
        when {
            resultCode == Activity.RESULT_OK && requestCode == 1 -> {
                val result = data?.getStringExtra("backtoLastActivity")
                FileLogger.debug("网页扫码结果为:$result")
                if (result != null) {
                    jsonObject.put("scanResult", result)
                }
            }
        }
        this.callback?.callback(jsonObject)
    }

    private fun startHomePoemActivity(activity: AthenaWebViewActivity, jsBridge: JsBridge, event: IRegisterHandler) {
        val postCard = ARouter.getInstance().build("/home/HomePoemActivity")
        // completion resolves the postcard's destination class from the ARouter route table. This
        // is needed because the Intent is built by hand rather than through navigation().
        LogisticsCenter.completion(postCard)
        val intent = Intent(activity, postCard.destination)
        intent.putExtra("backtoLastActivity", true)
        jsBridge.startForResult(activity, intent, 1, event)
    }
}
