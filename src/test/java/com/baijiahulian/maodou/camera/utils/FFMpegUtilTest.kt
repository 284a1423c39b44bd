/*
 * Runs FFMpegUtil's voice balancing, delay and mixing on real WAV tones that FFmpeg itself
 * generates in a temporary folder. Suspend calls go through offMain, which runs them on a worker
 * thread while the test thread keeps idling the main looper that carries ffmpeg's callbacks.
 */
package com.baijiahulian.maodou.camera.utils

import android.os.Looper
import com.arthenica.mobileffmpeg.FFmpeg
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FFMpegUtilTest {

    @get:Rule
    val dir = TemporaryFolder()

    /** A quiet tone of [seconds], 16 kHz mono, as the recorder writes */
    private fun tone(name: String, seconds: Int, hz: Int = 440): String {
        val file = File(dir.root, name)
        // An exit code of 0 means FFmpeg wrote the tone.
        assertEquals(0, FFmpeg.execute("-f lavfi -i sine=frequency=$hz:duration=$seconds -af volume=-30dB -ar 16000 -ac 1 ${file.path}"))
        return file.path
    }

    /** Runs [block] off the main thread, whose looper carries ffmpeg's callbacks, as the app's workers do */
    private fun <T> offMain(block: suspend () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching { runBlocking { block() } } }
        // Waits at most 60 s; past that, result stays null and the !! below throws.
        val deadline = System.currentTimeMillis() + 60_000
        while (result == null && System.currentTimeMillis() < deadline) {
            // Idling the main looper every 10 ms lets callbacks posted there run while the worker
            // waits.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!.getOrThrow()
    }

    @Test
    fun balanceBringsTheVoiceToTheTarget() {
        val input = tone("voice.wav", 2)
        val balanced = offMain { FFMpegUtil.dynamicBalanceVoice(input, "voice", -16.0, ".wav") }
        // The balanced file goes in the input's folder, with the name prefixed by zip_ and the
        // given extension.
        assertEquals(File(dir.root, "zip_voice.wav").path, balanced)
        val mean = offMain { FFMpegUtil.checkVoice(balanced) }!!
        // The measured mean volume must be within 2 dB of the -16 dB target.
        assertTrue("mean volume $mean", Math.abs(mean + 16) < 2)
    }

    @Test
    fun delayAndMixMakeRealFiles() {
        val short = tone("a.wav", 1)
        val long = tone("b.wav", 2, 660)
        val delayed = File(dir.root, "delayed.wav")
        var done: Boolean? = null
        FFMpegUtil.delayAudio(short, 500, delayed.path, object : FFMpegUtil.SynthesisCallback {
            override fun onSuccess(output: String?) { done = true }
            override fun onFailed() { done = false }
        })
        // The callback's flag is awaited inside offMain so the main looper keeps running
        // meanwhile.
        offMain { while (done == null) Thread.sleep(10) }
        assertTrue(done!!)
        // Half a second more of 16-bit 16 kHz samples
        assertEquals(16_000.0, (delayed.length() - File(short).length()).toDouble(), 400.0)

        // Mixing tones of 1 s and 2 s must give a file within 400 bytes of the 2 s one.
        val mixed = offMain { FFMpegUtil.mixAudio(listOf(short, long), File(dir.root, "mix.wav").path) }
        // As long as the longer input
        assertEquals(File(long).length().toDouble(), File(mixed).length().toDouble(), 400.0)
    }
}
