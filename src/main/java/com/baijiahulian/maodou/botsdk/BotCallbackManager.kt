package com.baijiahulian.maodou.botsdk

import com.baidu.duer.botsdk.BotIntent
import com.baidu.duer.botsdk.IBotMessageListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The bot's listener, registered with the SDK once; hands each message on to the screens registered now.
 */
class BotCallbackManager private constructor() : IBotMessageListener {

    companion object {
        val instance by lazy { BotCallbackManager() }

        @JvmName("kotlinInstance")
        fun getInstance() = instance
    }

    private val callbacks = CopyOnWriteArrayList<IBotIntentCallback>()

    fun registerCallback(callback: IBotIntentCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun unregisterCallback(callback: IBotIntentCallback) {
        callbacks.remove(callback)
    }

    override fun handleIntent(intent: BotIntent, customData: String?) {
        callbacks.forEach { it.handleIntent(intent, customData) }
    }

    override fun onClickLink(url: String?, paramMap: HashMap<String, String>?) {
        callbacks.forEach { it.onClickLink(url, paramMap) }
    }

    override fun onHandleScreenNavigatorEvent(event: Int) {
        callbacks.forEach { it.onHandleScreenNavigatorEvent(event) }
    }
}
