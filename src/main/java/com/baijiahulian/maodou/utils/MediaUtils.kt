package com.baijiahulian.maodou.utils

import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.ui.interfaces.CutAudioCallback

/** Media helpers */
object MediaUtils {
    /** A time in milliseconds as mm:ss */
    fun formatTime(millis: Long): String {
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * Cuts [duration] seconds from [start] (seconds) of the audio [input] into [target], no longer than
     * [maxDuration] seconds where that is above 0, through ffmpeg; the callback hears on the main thread.
     */
    fun cutAudio(input: String, start: String, duration: Double, maxDuration: Double, target: String, callback: CutAudioCallback?) {
        val length = if (maxDuration > 0) minOf(duration, maxDuration) else duration
        FFmpeg.executeAsync("-y -ss $start -t $length -i $input $target") { _, rc ->
            if (rc == 0) callback?.onSuccess() else callback?.onFailed()
        }
    }
}
