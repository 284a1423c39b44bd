package com.baijiahulian.maodou.utils

import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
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
    /** Delays the clip at [input] by [delay] ms into [output] */
    fun makeUp(input: String, delay: Long, output: String, callback: FFMpegUtil.SynthesisCallback?) =
            FFMpegUtil.delayAudio(input, delay, output, callback)

    fun mixAudio(audios: List<String>, output: String, callback: FFMpegUtil.SynthesisCallback?) =
            FFMpegUtil.mixAudio(audios, output, callback)

    /** Lays the recording [audio] over the video [background] into [output] */
    fun synthesis(background: String, audio: String, output: String, callback: CutAudioCallback) =
            FFMpegUtil.mixVideoAndAudio(background, audio, output, object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) = callback.onSuccess()
                override fun onFailed() = callback.onFailed()
            })
}
