package com.ixtavan.lib.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A WebView with a message bridge to its page. The page sends
 * `window.jsBridge.send(name, json, callbackId)` to the handler registered under that name, whose
 * answer goes back to `window.WebViewJavascriptBridge._handleResponse(callbackId, answer)`;
 * [callHandler] sends to the page's `window.WebViewJavascriptBridge._handleMessageFromNative`.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface")
open class JSBridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    private val handlers = HashMap<String?, WVJBHandler<Any, Any>>()
    private val main = Handler(Looper.getMainLooper())

    /** Handles what the page sends under one name */
    interface WVJBHandler<T, R> {
        fun handler(data: T?, callback: WVJBResponseCallback<R>?)
    }

    /** The answer to the page's message */
    interface WVJBResponseCallback<T> {
        fun callback(data: T?)
    }

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(this, "jsBridge")
    }

    fun registerHandler(name: String?, handler: WVJBHandler<Any, Any>) {
        handlers[name] = handler
    }

    fun callHandler(name: String, data: Any?) {
        evaluateJavascript("window.WebViewJavascriptBridge._handleMessageFromNative('$name', ${data ?: "null"})", null)
    }

    /** From the page: the message [name] with its JSON [data], answered to [callbackId] */
    @JavascriptInterface
    fun send(name: String, data: String?, callbackId: String?) {
        main.post {
            val value = try {
                if (data.isNullOrEmpty()) null else JSONTokener(data).nextValue()
            } catch (e: JSONException) {
                return@post
            }
            handlers[name]?.handler(value, object : WVJBResponseCallback<Any> {
                override fun callback(data: Any?) {
                    val answer = if (data is String) JSONObject.quote(data) else data.toString()
                    evaluateJavascript("window.WebViewJavascriptBridge._handleResponse('$callbackId', $answer)", null)
                }
            })
        }
    }
}
