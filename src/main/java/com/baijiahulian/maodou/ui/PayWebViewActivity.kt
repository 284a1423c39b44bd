/*
 * Hosts a WebView that shows a product and payment page and connects it to native ordering and
 * payment through a JavaScript bridge. Start-up builds the page URL and sets up the WebView, then
 * loads the page after 400 ms. For productDetails URLs the page is a bundled asset copied to app
 * files; other URLs are loaded directly. The page calls buyCourse, which creates an order and
 * shows the pay dialog; a TypeEvent then fetches the payment code, tells the page to open it and
 * polls the order state until payFinished handles the result. Shared fields (orderNo, payCallBack,
 * payOrderInfo, methodsIsOk, hasBuySuccess) carry this flow and decide how exiting behaves;
 * EventBus is registered in initData and unregistered in onDestroy.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.maodou.dialog.PayCancelDialogFragment
import com.baijiahulian.maodou.dialog.PayDialogFragment
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home2.HomeNavigator
import com.baijiahulian.maodou.ui.widgets.LoadingView
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.KeyboardManager
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.baijiahulian.tvmaodou.R
import com.google.gson.Gson
import com.meituan.android.walle.WalleChannelReader
import kotlinx.android.synthetic.main.activity_web_view.*
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.io.File
import java.util.HashMap

/**
 * 支付详情（web 页面）
 */
open class PayWebViewActivity<V> : BaseMvvmActivity<PayViewModel>() {

    companion object

    /**
     * Set to true in onResume and back to false in onPause.
     */
    private var isActivityResume = false
    /**
     * Starts as the intent URL with the channel appended; replaced by a local file URL for
     * productDetails pages. onWebViewGoBack checks it again to choose page-driven or WebView back
     * navigation.
     */
    private var url: String? = null
    /**
     * Created on the first showHideLoading call and reused afterwards, so only one loading view
     * exists.
     */
    private var loadingView: LoadingView? = null
    private var payDialogFragment: PayDialogFragment? = null
    private var hasBuySuccess = false //是否买课成功
    /**
     * While false, exitPage leaves at once; once the page has called the bridge's methodsIsOk,
     * leaving without a purchase asks first.
     */
    private var methodsIsOk = false //methodsIsOk方法是否被调用
    /**
     * Created on the main thread, so the polling retries it posts run there; onDestroy removes
     * them so no poll runs after the activity is gone.
     */
    private val handler = object : Handler() {}
    /**
     * Root layout height measured once after first layout; the keyboard listener shrinks the
     * layout from this value and restores it.
     */
    private var contentHeight: Int = 0
    /**
     * Replaced by every buyCourse call; showPayDialog reads it, so "buy now" in the cancel dialog
     * reuses the last parameters the page sent.
     */
    private var payOrderInfo = PayOrderInfo()
    /**
     * Holds -1 only until initData reads the intent, where a missing extra gives 0.
     */
    private var paramFromType = -1
    /**
     * Routes reported by the page through mpPushRouter, newest at index 0.
     */
    private val urlStack = mutableListOf<String>()
    /**
     * Name of a function under window.callbackMap; payFinished calls it when payment succeeds.
     * optString leaves it "" when the payload has no such key.
     */
    private var payCallBack: String = ""
    /**
     * Set when prepareOrder succeeds; getPayQR and the state polling both use it.
     */
    private var orderNo = ""

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout() = R.layout.activity_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screen width is written before super.onCreate and again in onPageFinished, so the
        // autosize config uses the current display width.
        val configInstance = AutoSizeConfig.getInstance()
        configInstance.screenWidth = resources.displayMetrics.widthPixels
        super.onCreate(savedInstanceState)
        initData()
        initView()
        initListener()
        ReportUtils.reportWithSelfServer("route_product_detail", "successfully_entered_the_container")
    }

    private fun initData() {
        val channel = if (WalleChannelReader.getChannel(this).isNullOrBlank()) "defaultChannel" else WalleChannelReader.getChannel(this)
        url = "${intent.getStringExtra("url")}&channel=${channel}"
        paramFromType = intent.getIntExtra("arg_param_from_type", 0)
        FileLogger.debug("PayWebViewActivity", "initData: url = $url")
        playBgMusic(false)
        // Needed for the @Subscribe handlers onOpenQRModel and onPayType; onDestroy does the
        // matching unregister.
        EventBus.getDefault().register(this)
    }

    private fun initListener() {
        // The back button goes through onBackPressed, so it first steps back in web history; the
        // close button below skips that and calls exitPage.
        goBackBtn.setOnClickListenerWithoutEffect {
            ReportUtils.reportWithSelfServer("route_product_detail", "click_the_exit_button")
            onBackPressed()
        }
        closeBtn.setOnClickListenerWithoutEffect {
            exitPage()
            ReportUtils.reportWithSelfServer("route_product_detail", "click_the_exit_button")
        }
    }

    open fun initView() {
        with(webView) {
            // No cache makes each load fetch fresh content; JavaScript and DOM storage are needed
            // for the page and for the bridge.
            settings?.run {
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
            }
            // File access is on, but cross access from file URLs is off here. The delayed loader
            // turns both on only for the local productDetails page.
            settings.run {
                allowFileAccess = true
            }
            settings.run {
                allowFileAccessFromFileURLs = false
            }
            settings.run {
                allowUniversalAccessFromFileURLs = false
            }
            // The bridge appears to the page as window.maodou. Its methods run on a WebView
            // thread, not the main thread, which is why those touching views wrap their work in
            // runOnUiThread.
            addJavascriptInterface(PayWebViewJs(), "maodou")
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    FileLogger.debug("PayWebViewActivity", "onReceivedTitle title: $title")
                    getWebTitle()
                }
            }
            // A placeholder; the client assigned further down replaces it before any page loads,
            // since loading waits 400 ms.
            webViewClient = object : WebViewClient() {}
        }

        webView.postDelayed({
            if (url?.contains("productDetails") == true) {
                val channel = if (WalleChannelReader.getChannel(this).isNullOrBlank()) "defaultChannel" else WalleChannelReader.getChannel(this)
                this.url = "file://${this.filesDir?.absolutePath}/payweb/#/"
                url += "?channel=${channel}&pageSource=&uid=${AuthManager.getInstance().uid}&phone=${AuthManager.getInstance().userInfo2?.phone}&envHost=${getH5HostEnvironment()}"
                // The page the app ships in its assets goes where it is read from
                File(filesDir, "payweb").mkdirs()
                // The asset is copied on every load, overwriting the previous copy, so the file
                // base URL points at a real payweb directory.
                assets.open("payweb/index.html").use { page -> File(filesDir, "payweb/index.html").outputStream().use { page.copyTo(it) } }
                val readFileFromAssets = FileUtils.readFile(this.filesDir.absolutePath + "/payweb/index.html")
                FileLogger.debug("PayWebViewActivity", "url = $url")
                webView.settings.run {
                    allowFileAccessFromFileURLs = true
                    allowUniversalAccessFromFileURLs = true
                }
                // The HTML is passed as data with the file URL as base, so relative resources
                // resolve under payweb and the page can read the hash parameters.
                webView.loadDataWithBaseURL(url, readFileFromAssets, "text/html", "UTF-8", null)
            } else {
                webView.loadUrl(url)
            }
        }, 400)

        // onPageFinished writes the screen width again. onReceivedError reports the error
        // description under "error", or an empty map when no error object is given.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                FileLogger.debug("PayWebViewActivity", "onPageFinished url:$url resources.displayMetrics.widthPixels:${resources.displayMetrics.widthPixels}")
                val configInstance = AutoSizeConfig.getInstance()
                configInstance.screenWidth = resources.displayMetrics.widthPixels
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                FileLogger.debug("PayWebViewActivity", "网页加载失败")
                val map = HashMap<String, String>()
                error?.let {
                    map["error"] = error.description.toString()
                }
                ReportUtils.reportWithSelfServer("route_product_detail", "container_loaded_fail", map)
            }
        }

        // Posted so it runs after layout, when rootLayout.height is real. The default keyboard
        // height is 44 dp. Example: content 1080 px with a 400 px keyboard sets the root height to
        // 680 px, and hiding the keyboard restores 1080.
        webView.post {
            val defaultKeyboardHeight = AutoSizeUtils.dp2px(this, 44f)
            contentHeight = rootLayout.height
            KeyboardManager.assistActivity(this, defaultKeyboardHeight, 0, contentHeight, object : KeyboardManager.OnSoftKeyboardListener {
                override fun onShow(keyboardHeight: Int) {
                    rootLayout.layoutParams.height = contentHeight - keyboardHeight
                }

                override fun onHide() {
                    rootLayout.layoutParams.height = contentHeight
                }
            }, true)
        }
    }

    private fun onWebViewGoBack() {
        // The local product page keeps its own history, so back navigation is delegated to its
        // mpWebGoBack; other pages use WebView history. The title is refreshed after either path.
        if (url?.contains("productDetails") == true) {
            urlStack.iterator()
            webView?.evaluateJavascript("javascript:window.callbackMap.mpWebGoBack()", null)
        } else {
            webView.goBack()
        }
        getWebTitle()
    }

    private fun getWebTitle() {
        // Reads the title of the current back-forward entry rather than the title argument passed
        // to onReceivedTitle.
        val copyBackForwardList = webView.copyBackForwardList()
        val currentItem = copyBackForwardList.currentItem
        FileLogger.debug("PayWebViewActivity", "getWebTitle item.title: ${currentItem.title}")
        webTitle.text = currentItem.title
    }

    /**
     * Maps the backend API URL to the envHost value the local page receives: the production hosts
     * give "prod", the beta host "beta" and the test host "test". Any other URL is logged and
     * keeps "prod".
     */
    private fun getH5HostEnvironment(): String {
        var env = "prod"
        when (BackendEnv.getInstance().apiUrl) {
            "https://api.service.example", "https://api.partner.example" -> {
                env = "prod"
                FileLogger.debug("PayWebViewActivity", "线上环境")
            }
            "https://beta-api.service.example" -> {
                env = "beta"
                FileLogger.debug("PayWebViewActivity", "BETA 环境")
            }
            "https://test-api.service.example", "https://api.partner.example" -> {
                env = "test"
                FileLogger.debug("PayWebViewActivity", "TEST 环境")
            }
            else -> {
                FileLogger.debug("PayWebViewActivity", "其他环境")
            }
        }
        return env
    }

    /**
     * Inner class so its methods can reach activity fields; pollPayOrderState also creates an
     * instance of it to reuse payFinished.
     */
    open inner class PayWebViewJs : BaseJsBridge() {

        @JavascriptInterface
        fun methodsIsOk() {
            FileLogger.debug("BaseJsBridge", "methodsIsOk is called")
            // Marks the page as ready, which changes exitPage from leaving at once to checking for
            // a purchase.
            this@PayWebViewActivity.methodsIsOk = true
            ReportUtils.reportWithSelfServer("route_product_detail", "container_loaded_successfully")
        }

        /**
         * 购买课程
         * @param payInfo Javascript 端组装的支付参数
         */
        @JavascriptInterface
        fun buyCourse(payInfo: String?) {
            ReportUtils.reportWithSelfServer("route_product_detail", "call_native_pay")
            try {
                FileLogger.debug("BaseJsBridge", "WebViewJs: $payInfo")
                // A null or malformed payload makes JSONObject throw; the catch then hides the
                // loading view and shows a toast. Gson parses the same string again into
                // PayOrderInfo.
                val jsonObject = JSONObject(payInfo)
                payCallBack = jsonObject.optString("payCallBack")
                FileLogger.debug("BaseJsBridge", "payCallBack：$payCallBack")
                // Loading stays visible until prepareOrder succeeds or fails, and either outcome
                // hides it.
                runOnUiThread { showHideLoading(true, R.string.loading_text) }
                val gson = Gson()
                payOrderInfo = gson.fromJson(payInfo, PayOrderInfo::class.java)
                showPayDialog()
            } catch (e: Exception) {
                FileLogger.error("BaseJsBridge", "error: $e")
                runOnUiThread {
                    showHideLoading(false)
                    DisplayUtil.showToastById(R.string.get_pay_order_info_failed)
                }
            }
        }

        @JavascriptInterface
        open fun gotoShare() {
            FileLogger.debug("BaseJsBridge", "gotoShare is called")
            ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity")
                .navigation(this@PayWebViewActivity)
        }

        @JavascriptInterface
        fun refundSuccess() {
            FileLogger.debug("BaseJsBridge", "refundSuccess: ")
            // Posts a home refresh event; the page stays open.
            EventBus.getDefault().post(RefreshHomeEvent())
        }

        @JavascriptInterface
        fun bindPhone(params: String?) {
            FileLogger.debug("BaseJsBridge", "bindPhone params: $params")
            // Expects JSON with a "phone" string. A null value does nothing. Otherwise the cached
            // user phone is updated and the profile is told to refresh.
            if (params != null) {
                val phone = JSONObject(params).getString("phone")
                FileLogger.debug("BaseJsBridge", "bindPhone phone: $phone")
                AuthManager.getInstance().userInfo2?.phone = phone
                EventBus.getDefault().post(ProfileActivity.RefreshProfileEvent())
            }
        }

        @JavascriptInterface
        open fun gotoHome() {
            // On the UI thread: refreshes home and destroys the WebView. When appType2 is 2 it
            // also routes to HomePoemActivity. It then opens the default home page and finishes.
            runOnUiThread {
                FileLogger.debug("BaseJsBridge", "gotoHome")
                EventBus.getDefault().post(RefreshHomeEvent())
                webView.destroy()
                if (AuthManager.getInstance().appType2 == 2) {
                    ARouter.getInstance().build("/home/HomePoemActivity").navigation(this@PayWebViewActivity)
                }
                HomeNavigator.open(HomeNavigator.defaultPage())
                finish()
            }
        }

        @JavascriptInterface
        open fun payFinished(state: Int) {
            FileLogger.debug("BaseJsBridge", "state : $state")
            runOnUiThread {
                // State 2 (paid) reports, refreshes home, calls the page's callback and sets
                // hasBuySuccess so exiting no longer asks. State 3 reports both scan and pay
                // failure; state 4 reports only pay failure. Both then offer the cancel dialog.
                // Any other state, such as 1, does nothing.
                when (state) {
                    2 -> {
                        ReportUtils.reportWithSelfServer("route_product_detail", "scan_code_success")
                        EventBus.getDefault().post(RefreshHomeEvent())
                        // Example: payCallBack "onPaid" runs
                        // window.callbackMap.onPaid({"result":"success"}).
                        webView?.evaluateJavascript("javascript:window.callbackMap.${payCallBack}({\"result\":\"success\"})", null)
                        hasBuySuccess = true
                    }
                    3 -> {
                        ReportUtils.reportWithSelfServer("route_product_detail", "scan_code_fail")
                        ReportUtils.reportWithSelfServer("route_product_detail", "pay_fail")
                        showPayCancelDialog()
                    }
                    4 -> {
                        ReportUtils.reportWithSelfServer("route_product_detail", "pay_fail")
                        showPayCancelDialog()
                    }
                }
            }
        }

        @JavascriptInterface
        open fun getEnvironment(env: String) {
            FileLogger.debug("BaseJsBridge", "getEnvironment : $env ${AuthManager.getInstance().hostApi2}")
            runOnUiThread {
                // The argument names a callback, not an environment. Example: "setHost" runs
                // window.callbackMap.setHost('<hostApi2>').
                webView?.evaluateJavascript("javascript:window.callbackMap.$env('${AuthManager.getInstance().hostApi2}')", null)
            }
        }

        @JavascriptInterface
        open fun mpPushRouter(url: String) {
            FileLogger.debug("BaseJsBridge", "url==> $url")
            urlStack.add(0, url)
        }
    }

    override fun onResume() {
        super.onResume()
        isActivityResume = true
    }

    override fun onPause() {
        super.onPause()
        isActivityResume = false
    }

    /**
     * Receives the QRModelEvent that onPayType posts, hides the loading view and passes the pay
     * type to the page's openQRModel on the UI thread.
     */
    @Subscribe
    fun onOpenQRModel(event: QRModelEvent) {
        FileLogger.debug("PayWebViewActivity", "onOpenQRModel ${event.type}")
        runOnUiThread {
            showHideLoading(false)
            webView?.evaluateJavascript("javascript:window.callbackMap.openQRModel(${event.type})", null)
        }
    }

    private fun showHideLoading(isShow: Boolean, @StringRes loadingTipResId: Int = R.string.pay_success) {
        FileLogger.debug("PayWebViewActivity", "showHideLoading() called with: isShow = [$isShow]")
        // The default tip resource only matters when showing.
        val loading = loadingView ?: LoadingView(this).also { loadingView = it }
        if (isShow) {
            (loading.parent as? ViewGroup)?.removeView(loading)
            rootLayout.addView(loading)
            loadingCl.visibility = View.VISIBLE
            loadingTipFtv.text = getString(loadingTipResId)
        } else {
            loadingCl?.visibility = View.GONE
            rootLayout.removeView(loading)
        }
    }

    /**
     * Makes the order for the page's pay parameters, then asks how to pay for it.
     */
    private fun showPayDialog() {
        // Runs on the UI thread because buyCourse calls it from the bridge thread; the cancel
        // dialog also calls it from the UI thread.
        runOnUiThread {
            val info = payOrderInfo
            // A new order is made from the page's parameters on each call. On success the order
            // number, price and full info go into the pay dialog's arguments; on failure the user
            // gets a toast.
            mViewModel.prepareOrder(AuthManager.getInstance().uid, info.productId, info.platform, info.inviteUid, info.payChannel, info.activityId)
                .ioToMain()
                .subscribe({
                    showHideLoading(false)
                    orderNo = it.orderNo
                    payDialogFragment = PayDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString("order_number", it.orderNo)
                            putFloat("price", info.price)
                            putSerializable("order_info", info)
                        }
                    }
                    payDialogFragment?.show(supportFragmentManager, "PayDialogFragment")
                }, {
                    FileLogger.error("PayWebViewActivity", "prepareOrder error: $it")
                    showHideLoading(false)
                    DisplayUtil.showToastById(R.string.get_pay_order_info_failed)
                })
                .addTo(mDisposable)
        }
    }

    /**
     * The way to pay is chosen: the page opens its code for the order, and the order's state is
     * polled until it is paid or has failed.
     */
    @Subscribe
    fun onPayType(event: TypeEvent) {
        // Uses the orderNo from the last prepareOrder. On success the page is told to open its
        // code and polling begins; a failure is only logged, so no polling starts.
        mViewModel.getPayQR(orderNo)
            .ioToMain()
            .subscribe({
                EventBus.getDefault().post(QRModelEvent(event.payType))
                pollPayOrderState()
            }, {
                FileLogger.error("PayWebViewActivity", "getPayQR error: $it")
            })
            .addTo(mDisposable)
    }

    /**
     * State 1 means still pending, so another poll is scheduled 3 s later; any other state goes to
     * payFinished. Errors also retry after 3 s. Example: states 1, 1, 2 give success after about 6
     * s. Polling ends on a non-1 state or when onDestroy clears the handler.
     */
    private fun pollPayOrderState() {
        mViewModel.loopPayOrderState(AuthManager.getInstance().uid, orderNo)
            .ioToMain()
            .subscribe({
                if (it.state == 1) {
                    handler.postDelayed({ pollPayOrderState() }, 3000)
                } else {
                    // payFinished switches to the UI thread itself and reads the activity's fields
                    // through the outer reference.
                    PayWebViewJs().payFinished(it.state)
                }
            }, {
                FileLogger.error("PayWebViewActivity", "loopPayOrderState error: $it")
                handler.postDelayed({ pollPayOrderState() }, 3000)
            })
            .addTo(mDisposable)
    }

    private fun showPayCancelDialog() {
        // The dialog comes from the router and is cast. "Buy now" runs showPayDialog again with
        // the same payOrderInfo, which creates a new order; "cancel" only dismisses it.
        val payCancelDialogFragment = ARouter.getInstance().build("/dialog/PayCancelDialogFragment").navigation(this) as PayCancelDialogFragment
        payCancelDialogFragment.show(supportFragmentManager, "payCancelDialogFragment")
        payCancelDialogFragment.onPayResult = object : PayCancelDialogFragment.OnButtonClickListener {
            override fun buyAtNow(dialog: DialogFragment) {
                showPayDialog()
                dialog.dismiss()
            }

            override fun cancel(dialog: DialogFragment) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Shown by exitPage when the page is ready and nothing was bought. "Buy now" asks the page to
     * start its own order; "cancel" leaves to the default home page.
     */
    private fun showPayStayDetailDialog() {
        val payStayDetailDialogFragment = ARouter.getInstance().build("/dialog/PayStayDetailDialogFragment").navigation(this) as PayStayDetailDialogFragment
        payStayDetailDialogFragment.onPayResult = object : PayStayDetailDialogFragment.OnButtonClickListener {
            override fun buyAtNow(dialog: DialogFragment) {
                FileLogger.debug("PayWebViewActivity", "payStayDetailDialogFragment buyAtNow")
                webView.evaluateJavascript("javascript:window.callbackMap.notifyCreateOrder()", null)
                dialog.dismiss()
            }

            override fun cancel(dialog: DialogFragment) {
                FileLogger.debug("PayWebViewActivity", "payStayDetailDialogFragment cancel")
                dialog.dismiss()
                HomeNavigator.open(HomeNavigator.defaultPage())
                finish()
            }
        }
        payStayDetailDialogFragment.show(supportFragmentManager, "PayStayDetailDialogFragment")
    }

    override fun onDestroy() {
        // The WebView, audio, EventBus registration and pending poll retries are released before
        // super.onDestroy, so no queued poll runs afterwards.
        webView.destroy()
        AudioPlayer.release()
        EventBus.getDefault().unregister(this)
        payDialogFragment = null
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 返回键统一拦截，将网页返回和点击退出按钮逻辑和交互合并
     */
    override fun onBackPressed() {
        // Web history is used first; only at its start does back turn into exitPage.
        if (webView.canGoBack()) {
            onWebViewGoBack()
        } else {
            exitPage()
        }
    }

    private fun exitPage() {
        // Three outcomes: page not ready, leave to home; ready with no purchase, show the stay
        // dialog; purchase done, leave to home.
        if (!methodsIsOk) {
            runOnUiThread {
                ReportUtils.reportWithSelfServer("route_product_detail", "exit_details_page")
                HomeNavigator.open(HomeNavigator.defaultPage())
                finish()
            }
        } else {
            if (!hasBuySuccess) {
                // 处于无购买返回 web
                // 在web支付在点击关闭时，需要判断是否支付完成，若未完成，弹框提示；完成则正常退出
                showPayStayDetailDialog()
            } else {
                // 处于购买回到 web
                runOnUiThread {
                    ReportUtils.reportWithSelfServer("route_product_detail", "exit_details_page")
                    HomeNavigator.open(HomeNavigator.defaultPage())
                    finish()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        FileLogger.debug("PayWebViewActivity", "onActivityResult: $requestCode, $resultCode, $data")

        // The loading view is hidden for every result. For request 1234 with RESULT_OK and data,
        // the payment extras are only logged.
        showHideLoading(false)

        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val isPaySuccess = data.getBooleanExtra("isPaySuccess", false)
                val paySuccessDataJson = data.getStringExtra("paySuccessData")
                val payErrorCode = data.getIntExtra("payErrorCode", -1)
                val payErrorMsg = data.getStringExtra("payErrorMsg")
                FileLogger.error("BaseActivity", "qrcode, isPaySuccess=$isPaySuccess;paySuccessDataJson=$paySuccessDataJson;payErrorCode=$payErrorCode;payErrorMsg=$payErrorMsg");
            }
        }
    }
}
