/*
 * Maps the four notification action strings to the poem service's playback calls, and action_start
 * toggles between pause and play by isPlaying. The service is held weakly, so once it has been
 * collected, broadcasts are ignored.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

/** The poem radio's notification buttons: action_last, action_next, action_start (play/pause), action_cancel */
class RadioPoemBroadcastReceiver(private val serviceRef: WeakReference<RadioPoemService>) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val service = serviceRef.get() ?: return
        when (intent.action) {
            "action_last" -> service.last2()
            "action_next" -> service.next2(true)
            "action_start" -> if (service.isPlaying()) service.pause2() else service.play2()
            "action_cancel" -> service.stopSelf()
        }
    }
}
