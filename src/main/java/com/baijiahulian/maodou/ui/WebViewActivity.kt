/*
 * Shows the page whose URL arrives in the KEY_URL intent extra, inside a CustomWebView with
 * JavaScript enabled and a bridge object exposed to the page. onCreate reads the extras before it
 * configures the view, because loadUrl uses the url field that initData sets. The hardware back
 * key and the on-screen back button both go through onBackPressed. When the web history allows it,
 * that path steps back one page and copies the previous entry's title into the header. Otherwise
 * it closes the activity.
 */
package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.view.CustomWebView
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R

class WebViewActivity : BaseActivity() {

    companion object {
        const val KEY_URL = "url"
        private const val TAG = "WebViewActivity"

        /**
         * Puts the URL under KEY_URL, which initData reads back when the activity starts.
         */
        fun getIntent(context: Context, url: String): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(KEY_URL, url)
            }
        }
    }

    /**
     * Keeps -1 only until initData runs, which sets it from the extra, or to 0 when the extra is
     * missing.
     */
    private var paramFromType = -1

    inner class WebViewJs : BaseJsBridge()

    override fun getLayout(): Int = R.layout.activity_web_view

    /**
     * Becomes null if the launching intent carried no KEY_URL extra.
     */
    private var url: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initListener()
        findViewById<CustomWebView>(ResourceIds.ViewIds.webView).initWebView()
    }

    @Suppress("DEPRECATION")
    @SuppressLint("SetJavaScriptEnabled")
    private fun CustomWebView.initWebView() {
        settings.run {
            setDomStorageEnabled(true)
            javaScriptEnabled = true
            allowFileAccess = true
            // File URLs may load, but file-scheme pages cannot read other files or reach other
            // origins.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
        setWebViewClient(
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            object : WebViewClient() {
                // A request whose URL contains the terms URL is loaded in this same view and
                // reported as handled; other requests get the default handling.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // 最新用户协议
                    return if (request?.url.toString().contains(TermsActivity.getUseTermsUrl())) {
                        view?.loadUrl(request?.url.toString())
                        true
                    } else
                        super.shouldOverrideUrlLoading(view, request)
                }
            }

        )
        // Page scripts reach the WebViewJs bridge as the global object named maodou.
        addJavascriptInterface(WebViewJs(), "maodou")
        loadUrl(this@WebViewActivity.url)
    }

    override fun onBackPressed() {
        val webView = findViewById<CustomWebView>(ResourceIds.ViewIds.webView)
        // History decides the outcome: go back one page if possible, otherwise leave the activity.
        if(webView.canGoBack()){
            onWebViewGoBack()
        } else {
            super.onBackPressed()
            finish()
        }
    }

    private fun onWebViewGoBack() {
        val webView = findViewById<CustomWebView>(ResourceIds.ViewIds.webView)
        getWebTitle()
        webView.goBack()
    }

    private fun getWebTitle() {
        val webView = findViewById<CustomWebView>(ResourceIds.ViewIds.webView)
        // The title comes from the back-forward list's item before the current one, read before
        // goBack(), which takes effect later.
        val list = webView.copyBackForwardList()
        // This is only reached when canGoBack() is true, so currentIndex is at least 1; at index
        // 2, for example, item 1's title is shown.
        val item = list.getItemAtIndex(list.currentIndex - 1)
        FileLogger.debug(TAG, "getWebTitle item.title: ${item.title}")
        val titleTv = findViewById<FontTextView>(ResourceIds.ViewIds.webTitle)
        titleTv.text = item.title
    }

    private fun initData() {
        url = intent.getStringExtra(KEY_URL)
        paramFromType = intent.getIntExtra("arg_param_from_type", 0)
        FileLogger.debug(TAG, "initData: url = $url")
        playBgMusic(false)
    }

    private fun initListener() {
        // Routes the on-screen button through the same history-aware back logic as the hardware
        // key.
        findViewById<TextView>(ResourceIds.ViewIds.goBackBtn).setOnClickListenerWithoutEffect {
            onBackPressed()
        }
    }

    /**
     * Returns false for every focus change, so this activity opts out of the guide view.
     */
    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean = false

}
