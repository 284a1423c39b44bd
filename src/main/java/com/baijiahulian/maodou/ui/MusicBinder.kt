/*
 * Exposes a background music service to bound clients through a Binder that holds the service only
 * weakly. Every call first resolves the service with getServiceImpl(), and does nothing once that
 * reference has been cleared. play() and pause() check that a source is set before they touch the
 * player, then report the player's current isPlaying state.
 */
package com.baijiahulian.maodou.ui

import android.os.Binder
import com.ixtavan.ei.common.logging.FileLogger
import java.lang.ref.WeakReference

class MusicBinder(service: BgMusicService) : Binder() {

    companion object {
        const val TAG = "MusicBinder"
    }

    /**
     * 以弱引用持有服务
     */
    private var serviceRef: WeakReference<BgMusicService>? = WeakReference(service)

    private fun getServiceImpl(): BgMusicService? {
        // Returns null when the service has been garbage-collected, so callers fall back to no-op
        // or false.
        return if (serviceRef != null && serviceRef!!.get() != null) serviceRef!!.get() else null
    }

    fun start() {
        getServiceImpl()?.play()
    }

    fun isSetData(): Boolean = getServiceImpl()?.isSourceSet() ?: false

    fun play(): Boolean {
        FileLogger.debug(TAG, "play() called with isSetData = [${isSetData()}]")
        // Inside run, play() and mediaPlayer resolve to the service's own members, and return
        // exits this play(); false is returned only when the service is gone.
        getServiceImpl()?.run {
            val mediaPlayer = mediaPlayer
            if (isSetData()) {
                FileLogger.debug(TAG, "mediaPlayer!!.isPlaying ${mediaPlayer!!.isPlaying}")
                if (!mediaPlayer.isPlaying) {
                    play()
                }
            }
            return mediaPlayer!!.isPlaying
        }
        return false
    }

    fun pause(): Boolean {
        FileLogger.debug(TAG, "pause() called with isSetData = [${isSetData()}]")
        getServiceImpl()?.run {
            val mediaPlayer = mediaPlayer
            if (isSetData()) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer.pause()
                }
            }
            return mediaPlayer!!.isPlaying
        }
        return false
    }
}
