/*
 * Sets up a bridge web screen in a fixed order: onCreate reads the intent first and then builds
 * the view. Both steps and the chrome client are open for subclasses to replace. Nothing here
 * loads realUrl by itself; a page shows only after loadUrl is called.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import io.reactivex.disposables.CompositeDisposable

/**
 * A web page screen: its bridge web view, the page it shows ([realUrl]), and back going back in
 * the page first.
 */
open class WebBrowserActivity : BaseMvvmActivity<AuthTokenViewModel>(), View.OnClickListener {

    /**
     * This is assigned in initView, and back and destroy both use it, so an override of initView
     * must still set it.
     */
    lateinit var webView: JSBridgeWebView
    var realUrl: String? = null
    /**
     * Subscriptions a subclass adds here end in onDestroy.
     */
    val disposables = CompositeDisposable()

    override fun getLayout() = R.layout.activity_athena_web_view

    override fun getViewModelFactory() = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent is read before initView, so a subclass's initView can already use realUrl.
        getIntentData()
        initView()
    }

    open fun getIntentData() {
        realUrl = intent.getStringExtra("url")
    }

    open fun initView() {
        webView = findViewById(R.id.webView)
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links inside this web view.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = getWebChromeClient()
    }

    open fun getWebChromeClient(): WebChromeClient = BaseWebChromeClient()

    open inner class BaseWebChromeClient : WebChromeClient()

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onClick(v: View?) {}

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Disposing first stops callbacks that might touch the web view before it is destroyed.
        disposables.dispose()
        webView.destroy()
        super.onDestroy()
    }
}
