/*
 * Handles the H5 call handleBackEventByH5 by appending the url from its JSON data to the
 * activity's handleBackEventByH5Urls.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

@Alias(value = "handleBackEventByH5")
class HandleBackEventByH5JsBridgeEvent : IRegisterHandler {
    override fun registerHandler(athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?) {
        if (data is JSONObject) {
            // optString gives an empty string when url is absent, and that empty value is still
            // added; non-JSON data is ignored, and the callback is never answered.
            val url = data.optString("url")
            athenaWebViewActivity.handleBackEventByH5Urls.add(url)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
