/*
 * Shows the current course's study report in a WebView and bridges calls from the page back to
 * native code. initData asks the view model for the report status, fetches a report id when that
 * status is 0, and hands the resulting number to showWebView, which builds the report URL and
 * loads it into a WebView set up by initWebView. The chrome client plays full-screen video by
 * calling fullScreen, which shares the isFullScreen flag and the stored callback with
 * onBackPressed. Page JavaScript reaches WebViewJs under the name "maodou", and its methods post
 * UI work with runOnUiThread.
 */
package com.baijiahulian.maodou.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.data.vo.CourseProcess
import com.baijiahulian.maodou.data.vo.ShareInfo
import com.baijiahulian.maodou.home2.HomeNavigator
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.GrowingIOUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.tvmaodou.R
import com.meituan.android.walle.WalleChannelReader
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import com.ixtavan.ei.common.animation.addTo
import kotlinx.android.synthetic.main.activity_study_report.*
import org.json.JSONException
import org.json.JSONObject

@Suppress("NAME_SHADOWING")
class StudyReportWebViewActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {

    companion object {
        private const val TAG = "StudyReportWebViewActivity"
    }

    private var mHandler = Handler()
    /**
     * Set in onShowCustomView; fullScreen calls onCustomViewHidden on it when leaving full screen
     * so the WebView takes back its video view.
     */
    private var callback: WebChromeClient.CustomViewCallback? = null

    /**
     * Read from the "activity_id" extra, with 0 when the extra is absent; showWebView appends the
     * activityId parameter only when this is nonzero.
     */
    private var activityId: Int = 0

    /**
     * Flipped only inside fullScreen; onBackPressed and onHideCustomView read it to decide whether
     * to leave full screen.
     */
    private var isFullScreen: Boolean = false
    /**
     * Empty when the "course_session_name" extra is missing; sent as the label of the share
     * analytics events.
     */
    private var courseName: String = ""

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun needShowGuideView(oldFocus: View?, newFocus: View?): Boolean = false

    override fun getLayout(): Int {
        return R.layout.activity_study_report
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.debug(TAG, "onCreate")
        initData()
        playBgMusic(false)
        initListener()
    }

    override fun onStart() {
        super.onStart()
        FileLogger.debug(TAG, "onStart")
    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debug(TAG, "onDestroy")
        studyReportWebView.destroy()
    }

    private fun initData() {
        activityId = intent.getIntExtra("activity_id", 0)
        FileLogger.debug(TAG, "activityId:$activityId")
        // The safe call and elvis default keep courseName non-null.
        courseName = intent?.getStringExtra("course_session_name") ?: ""
        // 先查询报告状态，状态为 0 时再获取报告 id
        val getStudyReportId = mViewModel.getStudyReportStatus(CourseManager.instance.getCourseId()).ioToMain()
                .flatMap(Function<CourseProcess, ObservableSource<out Int>> {
                    // With status 0 a second request fetches the report id; any other status is
                    // passed straight on as the id, so status 3 leads to showWebView(3).
                    if (it.status == 0) {
                        mViewModel.getStudyReportId(CourseManager.instance.getCourseId(), AuthManager.instance.getUid())
                                .map(Function<Int, Int> { status ->
                                    when (status) {
                                        // The fetched value 1 or 2 collapses to 1, and any other
                                        // value passes through unchanged, so 5 stays 5.
                                        1, 2 -> 1
                                        else -> status
                                    }
                                })
                    } else {
                        Observable.just(it.status)
                    }
                })
                .subscribe(Consumer<Int> {
                    // The number from either branch becomes the id query parameter of the report
                    // URL.
                    showWebView(it)
                    checkEntrySource()
                }, Consumer<Throwable> {
                    // Errors are only logged, so no URL is loaded and the WebView stays blank.
                    FileLogger.debug(TAG, "getStudyReportId error:${it.message}")
                })
        // Registered with the inherited compositeDisposable so the subscription lives no longer
        // than that container.
        getStudyReportId.addTo(compositeDisposable)
    }

    private fun checkEntrySource() {
        // A null or unmatched "from" value falls through the when without any action.
        when (intent.getStringExtra("from")) {
            SessionActivity::class.java.simpleName -> {
            }
            ResultActivity::class.java.simpleName -> {
            }
        }
    }

    override fun onBackPressed() {
        FileLogger.debug(TAG, "onBackPressed")
        // In full screen, back only returns to portrait; otherwise it navigates home, stops audio,
        // destroys the WebView and finishes.
        if (isFullScreen) {
            fullScreen()
        } else {
            HomeNavigator.navigateHome(HomeNavigator.currentTab())
            AudioPlayer.stop()
            studyReportWebView.destroy()
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // commonBack is the only view given this listener, in initListener.
            commonBack -> {//返回
                onBackPressed()
            }
        }
    }

    // 展示 Web 页面
    private fun showWebView(id: Int) {
        FileLogger.debug(TAG, "showWebView --> called id $id")
        // A null or blank channel is replaced with "defaultChannel".
        val channel = if (WalleChannelReader.getChannel(this).isNullOrBlank()) "defaultChannel" else WalleChannelReader.getChannel(this)

        // Values are concatenated as they are; if getUserInfo returns null, Kotlin string
        // concatenation writes the literal text "null" as the phone.
        var url = BackendEnv.instance.apiUrl + "/studyReport?id=$id&uid=" + AuthManager.instance.getUid() + "&phone=" +
                AuthManager.instance.getUserInfo()?.phone + "&channel=" + channel + "&appVersion=3.9.03"

        // With activityId 7 the same URL gains "&activityId=7" at the end.
        if (activityId != 0) {
            url = BackendEnv.instance.apiUrl + "/studyReport?id=$id&uid=" + AuthManager.instance.getUid() + "&phone=" +
                    AuthManager.instance.getUserInfo()?.phone + "&channel=" + channel + "&appVersion=3.9.03" + "&activityId=" + activityId

        }

        FileLogger.debug(TAG, "webView 加载的url:$url")

        // initWebView runs before each load, so the clients and the bridge are registered again
        // every time.
        initWebView(studyReportWebView)
        studyReportWebView.loadUrl(url)
    }

    /**
     * Toggles on isFullScreen: entering sets landscape and shows videoContainer, whose video view
     * onShowCustomView adds afterwards; leaving sets portrait, notifies the stored callback,
     * empties the container and hides it.
     */
    private fun fullScreen() {
        if (!isFullScreen) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isFullScreen = true
            FileLogger.debug(TAG, "横屏")
            videoContainer.visibility = View.VISIBLE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            isFullScreen = false
            FileLogger.debug(TAG, "竖屏")
            callback?.onCustomViewHidden()
            videoContainer.removeAllViews()
            videoContainer.visibility = View.GONE
        }

    }

    // 初始化 Web 层
    private fun initWebView(webView: WebView) {
        webView.settings.run {
            // JavaScript and DOM storage are on for the report page and the bridge, while file
            // URLs get no cross-origin access.
            domStorageEnabled = true
            javaScriptEnabled = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            allowContentAccess = true
        }

        val chromeClient = object : WebChromeClient() {
            override fun onHideCustomView() {
                super.onHideCustomView()
                FileLogger.debug(TAG, "onHideCustomView 退出全屏")
                // The guard keeps a hide event that arrives while not full screen from toggling
                // into landscape.
                if (isFullScreen) fullScreen()
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                FileLogger.debug(TAG, "onShowCustomView 进入全屏:$view")
                // fullScreen is a toggle, so this call enters full screen only when isFullScreen
                // is false.
                fullScreen()
                // Stored so a later exit through fullScreen can call onCustomViewHidden.
                this@StudyReportWebViewActivity.callback = callback
                videoContainer.addView(view)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

        }
        webView.webChromeClient = chromeClient
        // Setting even an empty WebViewClient makes the WebView load navigations itself instead of
        // handing them to another app.
        webView.webViewClient = object : WebViewClient() {}
        // 自定义 js 接口
        webView.addJavascriptInterface(WebViewJs(), "maodou")
    }

    /**
     * web 层与 native 层交互
     */
    inner class WebViewJs : BaseJsBridge() {

        /**
         * 调用原生页面
         */
        @JavascriptInterface
        fun openWebview(data: String) {
            FileLogger.debug("BaseJsBridge", "openWebview is called data:$data")

            // The JSONObject constructor throws JSONException on malformed data, and this method
            // does not catch it.
            val paramJson = JSONObject(data)
            // 外链 URL
            val urlString: String? = paramJson.optString("url")
            if (urlString == null) return
            // 屏幕横竖屏状态
            val screenDirection = paramJson.optString("screenDirection")
            // 外链 URL
            val url = paramJson.optString("url")
            // Both orientations open the same "/ui/PayWebViewActivity" route with the same url
            // extra.
            if (screenDirection == "landscape") {
                ARouter.getInstance().build("/ui/PayWebViewActivity").withString("url", url)
                        .navigation(this@StudyReportWebViewActivity)
            } else {
                ARouter.getInstance().build("/ui/PayWebViewActivity").withString("url", url)
                        .navigation(this@StudyReportWebViewActivity)
            }

        }

        /**
         * 调用原生方法
         * 结束当前界面
         */
        @JavascriptInterface
        fun finish() {
            FileLogger.debug("BaseJsBridge", "finish")
            // The WebView must be destroyed on the UI thread, before the activity finishes.
            runOnUiThread {
                studyReportWebView.destroy()
                this@StudyReportWebViewActivity.finish()
            }
        }

        /**
         * 内部自己处理
         */
        @JavascriptInterface
        fun addNotice(data: String) {
            FileLogger.debug("BaseJsBridge", "addNotice----> 传递参数：$data")
            runOnUiThread {
            }
        }

        /**
         * type:类型，int，1: 微信好友，2：微信朋友圈
         */
        @JavascriptInterface
        fun shareReport(data: String) {
            FileLogger.debug("BaseJsBridge", "shareReport----> 传递参数：$data")
            val b = JSONObject(data)
            // type must be a JSON integer: {"type":"1"} holds a String, so it is logged and
            // rejected.
            if (b.get("type") == null || b.get("type") !is Int) {
                FileLogger.debug("BaseJsBridge", "type参数格式不正确")
                return
            }
            if (b.get("shareInfo") == null) {
                FileLogger.debug("BaseJsBridge", "shareInfo参数格式不正确")
                return
            }
            // shareInfo must be a JSON object whose desc, imgUrl, link and title are all present,
            // because getString throws on any missing key.
            val shareJson = b.get("shareInfo") as JSONObject
            val shareInfo = ShareInfo(shareJson.getString("desc"), shareJson.getString("imgUrl"),
                    shareJson.getString("link"), shareJson.getString("title"))

            this@StudyReportWebViewActivity.runOnUiThread {
                when {
                    // Type 1 shares with a friend and 2 with moments; any other integer does
                    // nothing.
                    b.get("type") == 1 -> {
                        FileLogger.debug("BaseJsBridge", "发送好友")
                        shareWeChatFriend(shareInfo)
                    }
                    b.get("type") == 2 -> {
                        FileLogger.debug("BaseJsBridge", "分享朋友圈")
                        shareWeChatMoments(shareInfo)
                    }
                }
            }
        }

        /**
         * 内部自己处理
         * 调用微信小程序
         */
        @JavascriptInterface
        fun callWeiXinApplet(data: String) {
            FileLogger.debug("BaseJsBridge", "callWeiXinApplet----> 传递参数：$data")
            // Malformed JSON makes the method return without logging.
            val json = try { JSONObject(data) } catch (e: JSONException) { return }
            // Only a string path goes on, and it is only logged.
            if (json.opt("path") == null || json.opt("path") !is String) return
            this@StudyReportWebViewActivity.runOnUiThread {
                FileLogger.debug("BaseJsBridge", "callWeiXinApplet path:${json.get("path")}")
            }
        }
    }

    // 分享给朋友
    private fun shareWeChatFriend(mShareInfo: ShareInfo?) {
        FileLogger.debug(TAG, "mShareInfo:$mShareInfo")
        // The ShareInfo is only logged; the analytics event carries courseName as its label.
        GrowingIOUtil.report("study_report_click_share_friend", courseName)
    }

    // 分享到朋友圈
    private fun shareWeChatMoments(mShareInfo: ShareInfo?) {
        FileLogger.debug(TAG, "mShareInfo:$mShareInfo")
        // Same as the friend share, under the "study_report_click_share_circle" event name.
        GrowingIOUtil.report("study_report_click_share_circle", courseName)
    }

}
