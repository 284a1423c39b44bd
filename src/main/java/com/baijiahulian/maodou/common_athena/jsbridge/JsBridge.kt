/*
 * Registers a fixed set of JS bridge handlers on a JSBridgeWebView, naming each by its Alias
 * annotation and forwarding every H5 call to that handler with the activity, this bridge and the
 * web view. Handlers that launch activities go through startForResult, which remembers them by
 * request code so the activity's onActivityResult can be routed back to them once. release drops
 * any pending entries.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import java.util.concurrent.ConcurrentHashMap

/**
 * @compdesc JSBridge实现处理
 *
 */

class JsBridge private constructor() {

    /**
     * Typed as Any, so only entries that implement IRegisterHandler are ever dispatched.
     */
    private val jockeyEvents: MutableList<Any> = mutableListOf()

    /**
     * 记录通过jockey方法发出的startActivityForResult
     */
    private var mForResultEvents = ConcurrentHashMap<Int, IRegisterHandler>()

    init {
        jockeyEvents.add(HandleBackEventByH5JsBridgeEvent())
        jockeyEvents.add(ScanQrCodeJsBridgeEvent())
        jockeyEvents.add(SetPageBackJsBridgeEvent())
        jockeyEvents.add(CheckIndicatePrivilegeJsBridgeEvent())
        jockeyEvents.add(SaveToLocalJsBridgeEvent())
    }


    companion object {
        /**
         * Each read builds a new JsBridge with its own pending-result map, so a caller must keep
         * one instance to pair startForResult with onActivityResult.
         */
        val default: JsBridge
            get() = JsBridge()
    }


    /**
     * 把所有event都注册到jsBridgeWebView中来
     */
    fun registerJsBridgeEvents(baseActivity: AthenaWebViewActivity, jsBridgeWebView: JSBridgeWebView) {
        jockeyEvents.forEach { jockeyEvent ->
            try {
                // A handler without Alias is registered under a null name, and an exception here
                // is caught so the remaining handlers are still registered.
                val annotation = jockeyEvent.javaClass.getAnnotation(Alias::class.java)
                val event = if (annotation is Alias) annotation.value else null
                FileLogger.debug("JsBridge", "registerJsBridgeEvents: event=" + event)
                jsBridgeWebView.registerHandler(event, object : JSBridgeWebView.WVJBHandler<Any, Any> {
                    override fun handler(data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?) {
                        FileLogger.info("JsBridge", "handleEvent=" + jockeyEvent.javaClass + ", data=" + data)
                        if (jockeyEvent is IRegisterHandler) {
                            jockeyEvent.registerHandler(baseActivity, this@JsBridge, jsBridgeWebView, data, callback)
                        }
                    }
                })
            } catch (e: Exception) {
                FileLogger.warn("JsBridge", "registerJsBridgeEvents\uff1aexception=" + e.message)
                e.printStackTrace()
            }
        }
    }

    fun startForResult(athenaWebViewActivity: AthenaWebViewActivity, intent: Intent, requestCode: Int, jockeyEvent: IRegisterHandler) {
        // A second launch with the same request code replaces the earlier handler.
        mForResultEvents[requestCode] = jockeyEvent
        athenaWebViewActivity.startActivityForResult(intent, requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Removing before dispatch delivers each result at most once, and the return value tells
        // the caller whether this bridge consumed it.
        val undeliveredEvent = mForResultEvents.remove(requestCode)
        undeliveredEvent?.onActivityResult(requestCode, resultCode, data)
        return undeliveredEvent != null
    }

    fun release() {
        mForResultEvents.clear()
    }
}
