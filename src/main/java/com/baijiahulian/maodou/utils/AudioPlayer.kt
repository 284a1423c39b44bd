package com.baijiahulian.maodou.utils

import android.media.MediaPlayer
import com.baijiahulian.maodou.MainApplication
import com.ixtavan.ei.common.logging.FileLogger

/**
 * Plays one sound at a time through android.media.MediaPlayer; a new play releases the one
 * before. The type says what the name is: 0 a file path, 1 an asset name, 2 a URL.
 */
object AudioPlayer {

    private const val TAG = "AudioPlayer"

    /**
     * The player of the current sound, null before the first play and after release. Callers
     * hang their prepared and completion listeners on it right after play.
     */
    var player: MediaPlayer? = null
        private set

    fun getMediaPlayer(): MediaPlayer? = player

    fun play(name: String, type: Int) {
        FileLogger.debug(TAG, "play name:$name type:$type")
        release()
        val mediaPlayer = StartOnPreparedPlayer()
        player = mediaPlayer
        try {
            when (type) {
                1 -> MainApplication.instance.assets.openFd(name).use {
                    mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                }
                else -> mediaPlayer.setDataSource(name)
            }
            // Arms the start for callers that set no prepared listener of their own
            mediaPlayer.setOnPreparedListener(null)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            FileLogger.e(TAG, "play failed name:$name ${e.message}")
        }
    }

    fun playSound(name: String, type: Int) = play(name, type)

    fun stop() {
        FileLogger.debug(TAG, "stop")
        player?.stop()
    }

    fun release() {
        player?.release()
        player = null
    }

    /**
     * Starts playing as soon as it is prepared, whatever prepared listener a caller sets after
     * play; that listener is called after the start.
     */
    private class StartOnPreparedPlayer : MediaPlayer() {
        override fun setOnPreparedListener(listener: OnPreparedListener?) {
            super.setOnPreparedListener { mp ->
                mp.start()
                listener?.onPrepared(mp)
            }
        }
    }
}
