package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity

/**
 * A message of the customer-service page that the app handles, and the screen result it may have
 * asked for through JsBridge.startForResult.
 */
interface IRegisterHandler {
    fun registerHandler(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
