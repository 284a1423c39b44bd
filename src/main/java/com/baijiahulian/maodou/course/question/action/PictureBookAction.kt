/*
 * Loads picture-book HTML into either a platform WebView or an smtt WebView and relays the page's
 * JavaScript calls back to a WebViewBridgeListener. Each load method skips empty content, records
 * the session and the view it used, turns on JavaScript and file-URL access, registers a bridge
 * under the name "maodou", then loads the HTML. The inner bridge runs JavaScript callbacks: it
 * forwards heartbeat, bundle, game-over and script-loaded signals to the listener and tracks the
 * current page. When the end of the book is reported, it posts EndShowPictureBookEvent on the
 * default EventBus.
 */
package com.baijiahulian.maodou.course.question.action

import android.view.View
import android.webkit.JavascriptInterface
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.course.data.LegacySession
import com.baijiahulian.maodou.course.impl.PictureBookLoader
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.growingio.android.sdk.autoburry.VdsAgent
import com.tencent.smtt.sdk.WebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The listener receives every bridge callback from pages loaded by PictureBookBridge, so it must
 * remain valid for as long as any loaded page can call into JavaScript.
 */
class PictureBookAction(var bridgeListener: WebViewBridgeListener) : PictureBookLoader {
    /**
     * Each load path sets only one of these two view fields, and the bridge posts listener
     * callbacks through whichever one is non-null.
     */
    var webView: WebView? = null
    var androidWebView: android.webkit.WebView? = null
    var session: LegacySession? = null
    /**
     * Updated only from JavaScript through reportPage, so it stays 0 until the page reports a page
     * number.
     */
    var currentPage = 0
    var sessionV3: Session? = null
    var question: Question? = null
    var questionV3: Question? = null
    var selectErrorNumber = 0

    /**
     * The platform-WebView V3 variant is the only loader that can start the heartbeat; it does so
     * right after loading when needHeart is true.
     */
    override fun loadPictureBookV3(webView: android.webkit.WebView, baseUrl: String, picturebook: String, session: Session, question: Question, needHeart: Boolean) {
        // Nothing to show without picture book content
        if (session.sessionBody.content.isEmpty()) return

        sessionV3 = session
        questionV3 = question
        androidWebView = webView

        webView.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(webView, View.VISIBLE)
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.javaScriptEnabled = true

        // Registration must come before loadDataWithBaseURL, because a JavaScript interface only
        // appears in a page loaded after it was added.
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null)
        if (needHeart) {
            // Tells the listener the heartbeat is on; gameOver later sends false to turn it off.
            bridgeListener.heartBeat(true)
        }
    }

    /**
     * The smtt V3 variant also enables allowFileAccess and never starts a heartbeat itself.
     */
    override fun loadPictureBookV3(webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question) {
        if (session.sessionBody.content.isEmpty()) return

        this.sessionV3 = session
        this.questionV3 = question
        this.webView = webView
        // init webview
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.javaScriptEnabled = true

        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * JavaScript calls from this page go to the caller's baseJsBridge instead of
     * PictureBookBridge, so currentPage and the listener are not fed by this class for this page.
     */
    fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question, baseJsBridge: BaseJsBridge) {
        if (session.content.isEmpty()) return

        this.session = session
        this.webView = webView
        // init webview
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.javaScriptEnabled = true

        webView.addJavascriptInterface(baseJsBridge, "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    override fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question) {
        if (session.content.isEmpty()) return

        this.session = session
        this.webView = webView
        // init webview
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.javaScriptEnabled = true

        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Platform-WebView counterpart of the legacy loader; like the V3 platform variant, it reports
     * the visibility change to VdsAgent.
     */
    override fun loadPictureBook(webView: android.webkit.WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question) {
        if (session.content.isEmpty()) return

        this.session = session
        androidWebView = webView

        webView.visibility = View.VISIBLE
        VdsAgent.onSetViewVisibility(webView, View.VISIBLE)
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.javaScriptEnabled = true

        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        VdsAgent.loadDataWithBaseURL(webView, baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Being an inner class lets JavaScript callbacks read the view fields and write currentPage.
     * These methods run on a background bridge thread, not the UI thread.
     */
    inner class PictureBookBridge : BaseJsBridge() {
        @JavascriptInterface
        fun heartBeat() {
            FileLogger.debug("BaseJsBridge", "heart beat")
            bridgeListener.heartBeat(true)
        }

        @JavascriptInterface
        fun getBundle(data: String) {
            // post hands the listener call to the view's UI thread. If neither view field has been
            // set, the call is dropped without notice.
            FileLogger.debug("BaseJsBridge", "getBundle called")
            (androidWebView ?: webView)?.post { bridgeListener.getBundle(data) }
        }

        @JavascriptInterface
        fun gameOver(data: String) {
            // The heartbeat stop is sent right away on the bridge thread, so it reaches the
            // listener before the posted gameOver runs.
            bridgeListener.heartBeat(false)
            (androidWebView ?: webView)?.post { bridgeListener.gameOver(data) }
        }

        @JavascriptInterface
        fun reportPage(data: String) {
            FileLogger.debug("PictureBookBridge", "reportPage:" + data)
            // A malformed string makes JSONObject throw. optInt gives 0 when "page" is missing or
            // not a number, so {"page":3} sets 3 and {} resets the page to 0.
            val page = JSONObject(data).optInt("page")
            FileLogger.debug("PictureBookBridge", " 绘本课堂把当前页码:$page")
            currentPage = page
        }

        @JavascriptInterface
        fun endShowPictureBook() {
            FileLogger.debug("PictureBookBridge", "endShowPictureBook: ")
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        @JavascriptInterface
        fun pictureReadEnd() {
            FileLogger.debug("PictureBookBridge", "pictureReadEnd")
            // Leads to the same event as endShowPictureBook, so either JavaScript name ends the
            // book display.
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        /**
         * Unlike getBundle and gameOver, this checks the smtt view first, so when both fields are
         * set the two paths post through different views.
         */
        @JavascriptInterface
        fun loadJsFinished(fuction: String) {
            (webView ?: androidWebView)?.post { bridgeListener.loadJsFinished(fuction) }
        }
    }

    companion object {
        const val TAG = "PictureBookAction"
    }
}
