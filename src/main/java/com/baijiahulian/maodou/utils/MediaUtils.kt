package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.ui.interfaces.CutAudioCallback

/** Media helpers */
object MediaUtils {
    /** A time in milliseconds as mm:ss */
    fun formatTime(millis: Long): String {
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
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
