/*
 * Loads a picture-book HTML page into either a com.tencent.smtt.sdk WebView or a platform WebView,
 * and passes calls from the page's JavaScript on to a WebViewBridgeListener or to EventBus. Each
 * loader first checks that the session has content. It then stores the session, question and view
 * in fields, turns on JavaScript, registers a bridge under the name "maodou" and loads the HTML
 * against the given base URL. The inner bridge reads those stored views to post listener calls
 * onto the main thread, so a loader must run before the page's callbacks can reach the listener.
 * If neither view is set, the posted calls are silently dropped.
 */
package com.baijiahulian.maodou.course.question.action

import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.course.data.LegacySession
import com.baijiahulian.maodou.course.impl.PictureBookLoader
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class PlayOnePlayAction(var bridgeListener: WebViewBridgeListener): PictureBookLoader{
    companion object {
        const val TAG = "PlayOnePlayAction"
    }

    /**
     * Set by the matching loader overloads and read by the bridge to pick a view to post through.
     * Both can be set if loaders of both kinds have run.
     */
    var webView: com.tencent.smtt.sdk.WebView? = null
    var androidWebView: android.webkit.WebView? = null

    var selectErrorNumber: Int = 0
    var session: LegacySession? = null
    var sessionV3: com.baijiahulian.maodou.course.resource.Session? = null
    var question: Question? = null
    var questionV3: com.baijiahulian.maodou.course.resource.Question? = null
    /**
     * Last page number reported by the page through reportPage. It is written on the bridge thread
     * and stays 0 until a report arrives.
     */
    var currentPage = 0

    /**
     * Inner so its methods can read the outer view fields and write currentPage. Each loader that
     * uses it registers a new instance.
     */
    inner class PlayOnePlayBridge: BaseJsBridge() {
        @JavascriptInterface
        fun heartBeat(){
            FileLogger.debug("BaseJsBridge","heart beat")
            // Called directly on the bridge thread, unlike getBundle and gameOver, which post to a
            // view.
            bridgeListener.heartBeat(true)
        }

        @JavascriptInterface
        fun getBundle(data: String){
            FileLogger.debug("BaseJsBridge","getBundle called")
            // Bridge methods run on a WebView background thread, so listener work is posted to the
            // main thread. This goes through whichever WebView has been loaded.
            (androidWebView ?: webView)?.post { bridgeListener.getBundle(data) }
        }

        @JavascriptInterface
        fun gameOver(data: String){
            // The heartbeat is switched off at once on the bridge thread, before the posted
            // gameOver runs.
            bridgeListener.heartBeat(false)
            (androidWebView ?: webView)?.post { bridgeListener.gameOver(data) }
        }

        @JavascriptInterface
        fun reportPage(data: String){
            FileLogger.debug("PictureBookBridge", "reportPage:$data")
            // Throws if data is not a JSON object. optInt gives 0 when "page" is missing or not
            // numeric, so {"page":3} sets currentPage to 3 and {} resets it to 0.
            val obj = JSONObject(data)
            val page = obj.optInt("page")
            FileLogger.debug("PictureBookBridge", " 绘本课堂把当前页码:$page")
            currentPage = page
        }

        @JavascriptInterface
        fun endShowPictureBook() {
            FileLogger.debug("PictureBookBridge", "endShowPictureBook: ")
            // endShowPictureBook and pictureReadEnd post the same event to the default EventBus,
            // so subscribers cannot tell them apart.
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }
        @JavascriptInterface
        fun pictureReadEnd() {
            FileLogger.debug("PictureBookBridge", "pictureReadEnd")
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }
        /**
         * Prefers webView over androidWebView, the reverse of getBundle and gameOver. With both
         * set, these calls go through a different view.
         */
        @JavascriptInterface
        fun loadJsFinished(fuction: String) {
            // Posted through whichever WebView has been loaded.
            (webView ?: androidWebView)?.post { bridgeListener.loadJsFinished(fuction) }
        }


    }

    override fun loadPictureBookV3(webView: com.tencent.smtt.sdk.WebView,
                          baseUrl: String,
                          picturebook: String,
                          session: com.baijiahulian.maodou.course.resource.Session,
                          question: com.baijiahulian.maodou.course.resource.Question){
        // An empty session body returns before any field or the view is touched, so nothing loads
        // and the view keeps its visibility.
        if(session.sessionBody.text().isEmpty()){
            return
        }

        sessionV3  = session
        questionV3 = question
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        // Scripts loaded from file URLs may read other file URLs but not content from other
        // origins.
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        // Registered before the load so that scripts on the new page can find window.maodou.
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(
                baseUrl,
                picturebook, "text/html", "UTF-8", null
        )
    }
    override fun loadPictureBookV3(webView: android.webkit.WebView,
                          baseUrl: String,
                          picturebook: String,
                          session: com.baijiahulian.maodou.course.resource.Session,
                          question: com.baijiahulian.maodou.course.resource.Question,needHeart : Boolean){
        if(session.sessionBody.text().isEmpty()){
            return
        }

        sessionV3  = session
        questionV3 = question
        androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(
            baseUrl,
            picturebook, "text/html", "UTF-8", null
        )
        // The heartbeat starts as soon as loading is requested, without waiting for the page to
        // call heartBeat.
        if(needHeart)
            bridgeListener.heartBeat(true)
    }

    override fun loadPictureBook(webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question) {
        // Legacy loaders check session.content() rather than the body text, and store only the
        // session, leaving both question fields unchanged.
        if (session.content().isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(
            baseUrl,
            picturebook, "text/html", "UTF-8", null
        )
    }

    override fun loadPictureBook(webView: android.webkit.WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question) {
        if (session.content().isEmpty()) {
            return
        }
        this.session = session
        androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(
            baseUrl,
            picturebook, "text/html", "UTF-8", null
        )
    }

    /**
     * Has no override, so it is reachable only through this class type. Instead of creating a
     * PlayOnePlayBridge, it registers the bridge the caller passes as "maodou", so page calls
     * reach that object.
     */
    fun loadPictureBook(webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question, baseJsBridge: BaseJsBridge) {
        if (session.content().isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(baseJsBridge, "maodou")
        webView.loadDataWithBaseURL(
            baseUrl,
            picturebook, "text/html", "UTF-8", null
        )
    }
}
