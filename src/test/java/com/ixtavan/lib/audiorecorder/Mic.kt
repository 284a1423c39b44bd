package com.ixtavan.lib.audiorecorder

import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.sin

/** Robolectric's microphone, fed in real time with a 440 Hz tone of [amplitude] (0 is silence) */
object Mic {
    fun tone(amplitude: Int) {
        var t = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                try {
                    Thread.sleep(size * 1000L / 16000)
                } catch (e: InterruptedException) {
                    // a real read is not cut short by the recorder's interrupt either
                }
                for (i in 0 until size) data[offset + i] = (amplitude * sin(2 * Math.PI * 440 * t++ / 16000)).toInt().toShort()
                return size
            }
        })
    }
}
