/*
 * Hosts a portrait web page in a WebView, reading the address from the launching intent's "url"
 * extra, and exposes a JavaScript bridge named "maodou" so the page can drive app navigation.
 * onCreate runs initData before initWebView because the page load uses the url field that initData
 * fills. A back press steps through the WebView history, copying the previous entry's title into
 * the header, and finishes the activity once no history remains. JavaScript calls arrive off the
 * UI thread, so the bridge methods that destroy the WebView or finish the activity post their work
 * with runOnUiThread.
 */
package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebBackForwardList
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.wxapi.WeChatSkip
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.UnlockExperienceClassRefreshHomeEvent
import com.baijiahulian.maodou.view.CustomWebView
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.growingio.android.sdk.autoburry.VdsAgent
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class VerticalScreenWebViewActivity : PayWebViewActivity<PayViewModel>(){
    private var url: String? = ""
    override fun getLayout(): Int {
        return R.layout.activity_web_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run first so that url is set before initWebView loads it.
        initData()
        initView()
        initListener()
        initWebView(findViewById(ResourceIds.ViewIds.webView))
    }

    private fun initData(){
        url = intent.getStringExtra("url")
        FileLogger.debug(TAG, "initData: url = $url")
        playBgMusic(false)
    }

    override fun onBackPressed() {
        // Only when the page has history does back navigate inside the WebView; otherwise the
        // whole screen closes.
        if (findViewById<CustomWebView>(ResourceIds.ViewIds.webView).canGoBack()) {
            onWebViewGoBack()
        } else {
            this.finish()
        }
    }

    private fun onWebViewGoBack() {
        // The title is read before goBack because getWebTitle looks at currentIndex - 1, the entry
        // goBack lands on; with currentIndex 2 the header shows the title of entry 1.
        getWebTitle()
        findViewById<CustomWebView>(ResourceIds.ViewIds.webView).goBack()
    }

    private fun getWebTitle() {
        val item: WebBackForwardList =
            findViewById<CustomWebView>(ResourceIds.ViewIds.webView).copyBackForwardList()
        // Reached only when canGoBack is true, so currentIndex is at least 1 and the index is
        // never negative.
        val currentItem = item.getItemAtIndex(item.currentIndex - 1)
        FileLogger.debug(TAG, "getWebTitle item.title: " + currentItem.title)
        findViewById<FontTextView>(ResourceIds.ViewIds.webTitle).text = currentItem.title
    }

    private fun initListener() {
        // Both header buttons close the activity outright instead of walking back through the page
        // history.
        findViewById<TextView>(ResourceIds.ViewIds.goBackBtn).setOnClickListenerWithoutEffect {
            this.finish()
        }
        findViewById<ImageView>(ResourceIds.ViewIds.closeBtn).setOnClickListenerWithoutEffect {
            this.finish()
        }
    }

    override fun initView() {
        // This fixed header text stays until a back navigation replaces it with a history entry's
        // title.
        findViewById<FontTextView>(ResourceIds.ViewIds.webTitle).text = "毛豆爱古诗"
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(webView: WebView) {

        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE // 设置 缓存模式
        // 开启 DOM storage API 功能
        webView.settings.domStorageEnabled = true
        // 开启 JavaScript 功能
        webView.settings.javaScriptEnabled = true
        // Local file loading stays on, but the two flags below stop scripts in file URLs from
        // reading other files or other origins.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // The page reaches these methods as window.maodou.
        webView.addJavascriptInterface(WebViewJs(), "maodou");
        webView.loadUrl(url)
        VdsAgent.loadUrl(webView, url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards against the view not being present before destroying it.
        if (findViewById<CustomWebView>(ResourceIds.ViewIds.webView) != null) {
            findViewById<CustomWebView>(ResourceIds.ViewIds.webView).destroy()
        }
    }

    inner class WebViewJs : PayWebViewJs() {
        @JavascriptInterface
        override fun gotoHome() {
            runOnUiThread {
                FileLogger.debug("BaseJsBridge", "gotoHome")
                EventBus.getDefault().post(RefreshHomeEvent())
                // The WebView is destroyed before the activity finishes, and onDestroy then calls
                // destroy on it a second time.
                findViewById<CustomWebView>(ResourceIds.ViewIds.webView).destroy()
                // The poem home screen opens only when appType2 equals 2; in every other case the
                // activity just finishes.
                if (AuthManager.instance.appType2 == 2) {
                    ARouter.getInstance().build("/home/HomePoemActivity")
                        .navigation(this@VerticalScreenWebViewActivity)
                }
                this@VerticalScreenWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        override fun gotoShare() {
            FileLogger.debug("BaseJsBridge", "gotoShare is called")
            ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity")
                .navigation(this@VerticalScreenWebViewActivity)
        }

        @JavascriptInterface
        fun gotoShare(data: String) {
            FileLogger.debug("BaseJsBridge", "gotoShare is called data:$data")
            ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity")
                .navigation(this@VerticalScreenWebViewActivity)
        }

        @JavascriptInterface
        fun finish() {
            runOnUiThread {
                FileLogger.debug("BaseJsBridge", "finish")
                findViewById<CustomWebView>(ResourceIds.ViewIds.webView).destroy()
                this@VerticalScreenWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        fun callWeiXinApplet(data: String) {
            FileLogger.debug("BaseJsBridge", "callWeiXinApplet-----传递参数:$data")
            // Malformed JSON makes the call return silently, with no event and no jump.
            val json = try { JSONObject(data) } catch (e: JSONException) { return }
            // Only a string path triggers the refresh event and the mini program jump; for example
            // {"path":5} does nothing.
            if (json.opt("path") != null && (json.opt("path") is String)) {
                EventBus.getDefault().post(UnlockExperienceClassRefreshHomeEvent())
                WeChatSkip.skipToWeChatMiniProgram(json.get("path") as String)
            }
        }
    }

    companion object {
        /**
         * Matches the extra key that initData reads.
         */
        const val KEY_URL = "url"
        private const val TAG = "VerticalScreenWebViewActivity"
    }

}
