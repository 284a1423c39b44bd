package com.baijiahulian.maodou.radio.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.baijiahulian.maodou.ui.RadioService
import java.lang.ref.WeakReference

/**
 * The audio radio's notification buttons: last, next, play/pause and close reach RadioService. It
 * also names the media-button receiver of the service's media session.
 */
class RadioBroadCastReceiver(private val serviceRef: WeakReference<RadioService>? = null) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val service = serviceRef?.get() ?: return
        when (intent.action) {
            RadioService.NOTIFICATION_ACTION_LAST -> service.last()
            RadioService.NOTIFICATION_ACTION_NEXT -> service.next()
            RadioService.NOTIFICATION_ACTION_START -> if (service.isPlaying()) service.pause() else service.play()
            RadioService.NOTIFICATION_ACTION_CANCEL -> service.stopSelf()
        }
    }
}
