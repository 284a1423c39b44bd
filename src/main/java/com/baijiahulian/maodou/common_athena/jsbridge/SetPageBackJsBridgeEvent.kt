/*
 * Lets the web page choose how the native back button behaves. registerHandler reads an integer
 * BackType from the JSON payload and passes it to the activity's pageBackByNative. It falls back
 * to 0 when data is missing, is not a JSONObject, or BackType is not an Int. The callback is not
 * answered.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

//设置返回按钮的返回行为

@Alias(value = "setPageBack")
class SetPageBackJsBridgeEvent : IRegisterHandler {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        var type = 0
        try {
            if (data != null && data is JSONObject) {
                // opt returns null for a missing key, and a value like "1" is a String. Either way
                // the cast throws, the catch swallows it, and type stays 0.
                type = data.opt("BackType") as Int
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        athenaWebViewActivity.pageBackByNative(type)
    }

}
