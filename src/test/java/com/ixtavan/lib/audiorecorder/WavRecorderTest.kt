/*
 * Records about 0.8 s of a 440 Hz tone from Robolectric's microphone with WavRecorder and checks
 * the result. A second start while recording throws RecException code 2002, and stop(true) leads
 * to onRecordEnd. The file must be a mono 16-bit 16 kHz WAV with a 44-byte header, whose data size
 * equals the bytes reported through onRecordProgress. The reported volume must lie near the tone's
 * RMS.
 */
package com.ixtavan.lib.audiorecorder

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WavRecorderTest {

    @After
    fun clearMic() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsTheMicrophoneIntoAWavFile() {
        Mic.tone(8000)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "rec.wav")
        val ended = CountDownLatch(1)
        // Sum of the read counts from onRecordProgress, compared below with the WAV data size.
        var progressBytes = 0
        var loudest = 0
        val recorder = WavRecorder()
        recorder.start(file, false, object : RecorderListener {
            override fun onRecordProgress(buffer: ByteArray, read: Int, volume: Int) {
                progressBytes += read
                loudest = maxOf(loudest, volume)
            }
            override fun onRecordEnd(manual: Boolean) = ended.countDown()
            override fun onRecordError(throwable: Throwable) = fail(throwable.toString())
        })
        try {
            recorder.start(file, false, null)
            fail("a second start is refused")
        } catch (e: RecException) {
            assertEquals(2002, e.code)
        }
        // Mic feeds samples at 16 kHz of wall time, so 800 ms yields about 12,800 samples, or
        // 25,600 bytes.
        Thread.sleep(800)
        // stop(true) is expected to end with onRecordEnd within one second.
        recorder.stop(true)
        assertTrue(ended.await(1, TimeUnit.SECONDS))

        val wav = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.array(), 0, 4))
        assertEquals("WAVE", String(wav.array(), 8, 4))
        assertEquals(1, wav.getShort(22).toInt())        // mono
        assertEquals(16000, wav.getInt(24))             // sample rate
        assertEquals(16, wav.getShort(34).toInt())       // bits per sample
        // Offset 40 holds the data chunk's size, the last field of the 44-byte header.
        assertEquals(progressBytes, wav.getInt(40))      // data size: every frame that was reported
        assertEquals(wav.capacity() - 44, wav.getInt(40))
        // At least 4800 two-byte samples, 0.3 s at 16 kHz, must have been reported, which leaves
        // slack for start-up within the 800 ms.
        assertTrue(progressBytes >= 2 * 4800)
        // A 8000-amplitude sine has an RMS of about 5657
        assertTrue("volume $loudest", loudest in 5500..5800)
    }
}
