/*
 * Drives the speech evaluator end to end against a LocalServer: the microphone plays a tone, an
 * evaluator built by SpeechEvalConfig streams the recording, and a Recording listener collects the
 * callbacks. The tests check start's return codes: 0 when accepted, 1000 for a second start, 2001
 * without the record permission, and 1002 for type 3. They also check running and final results, a
 * zero score for silence, and that MP3 audio ends the session with error 4002. setUp starts a
 * server and grants the permission; tearDown clears the tone and stops the server.
 */
package com.ixtavan.lib.speech

import android.Manifest
import com.ixtavan.lib.audiorecorder.Mic
import com.ixtavan.lib.config.EvalConfig
import com.ixtavan.lib.response.EvaluatorResult
import com.ixtavan.lib.speech.socket.EvalListener
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import testutil.idleUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpeechEvaluatorTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalServer
    /**
     * This is a getter: each access builds the File and creates the record directory if it is
     * missing.
     */
    private val audioFile get() = File(app.cacheDir, "record/poem.wav").apply { parentFile!!.mkdirs() }

    /**
     * Keeps every callback; results pairs each result with its complete flag, which is false for
     * running results and true for the final one.
     */
    private class Recording : EvalListener {
        var began = false
        var ended = false
        val results = ArrayList<Pair<EvaluatorResult, Boolean>>()
        var error: SpeechEvalException? = null
        override fun onBeginOfSpeech(requestId: String) { began = true }
        override fun onVolumeChanged(volume: Int, data: ByteArray) {}
        override fun onEndOfSpeech() { ended = true }
        override fun onResult(result: EvaluatorResult, complete: Boolean) { results.add(result to complete) }
        override fun onError(speechError: SpeechEvalException) { error = speechError }
    }

    @Before
    fun setUp() {
        server = LocalServer.start()
        // Sets up the configuration with the app id before any evaluator is created.
        SpeechEvalConfig.init(app, "poem-app")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        server.stop()
    }

    /** The settings the reading question uses */
    private fun evaluator(type: Int = 1) = SpeechEvalConfig.createEvaluator(
        EvalConfig.newBuilder().setType(type).setLang(0).setQuestionType(1).setTargetUser(13)
            .setReferenceText(audioFile.absolutePath).setEnableSaveAudio(true).setDetectLongPause(true)
            .setDetectReadingCompleted(true).setTolerableSilenceInSecond(5.0).setRequireRealTimeResult(true)
            .build())

    @Test
    fun readingIsStreamedAndScored() {
        Mic.tone(8000)
        val evaluator = evaluator()
        val listener = Recording()
        assertEquals(0, evaluator.start("床前明月光，", 20.0, listener))
        // A second start on the same evaluator while it runs is refused with 1000.
        assertEquals(1000, evaluator.start("again", 20.0, Recording()))
        // A running result after each second of audio
        idleUntil { listener.results.isNotEmpty() }
        assertTrue(listener.began)
        // The first result is a running one, so complete is false.
        assertFalse(listener.results[0].second)
        evaluator.stop()
        // After stop, the test waits for the result that has complete set to true.
        idleUntil { listener.results.any { it.second } }

        assertNull(listener.error)
        assertTrue(listener.ended)
        val result = listener.results.last().first
        // Five word infos come back for this reference text, the first holding its first
        // character.
        assertEquals(5, result.wordInfos.size)
        assertEquals("床", result.wordInfos[0].baseInfo.textContent)
        assertTrue("overall ${result.overall}", result.overall >= 90)
        assertEquals(100, result.fluency)
        // Every recorded byte reached the server: it scored as many as the WAV file holds
        assertEquals(audioFile.length() - 44, result.toString().substringAfter("byteSize=").substringBefore(",").toLong())
        // The evaluator is idle once the final result has arrived.
        assertFalse(evaluator.isEvaluating)
    }

    @Test
    fun silenceScoresZero() {
        Mic.tone(0)
        val evaluator = evaluator()
        val listener = Recording()
        assertEquals(0, evaluator.start("床前", 20.0, listener))
        // About 700 ms of zero-valued samples are recorded before stopping.
        Thread.sleep(700)
        evaluator.stop()
        idleUntil { listener.results.any { it.second } }
        val result = listener.results.last().first
        assertEquals(0, result.overall)
        // The second word also gets a pronunciation score of zero.
        assertEquals(0, result.wordInfos[1].baseInfo.pronunciationScore)
    }

    @Test
    fun refusalsAndServerErrorsCarryTheirCodes() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // Without RECORD_AUDIO, start returns 2001 at once.
        assertEquals(2001, evaluator().start("床前", 20.0, Recording()))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Type 3 is refused at start with 1002.
        assertEquals(1002, evaluator(type = 3).start("床前", 20.0, Recording()))

        // The server scores PCM only: MP3 audio is answered with its error code, which ends the session
        Mic.tone(8000)
        val evaluator = evaluator(type = EvalConstants.TYPE_MP3)
        val listener = Recording()
        assertEquals(0, evaluator.start("床前", 20.0, listener))
        // start returned 0 here, so the error arrives later through the listener.
        idleUntil { listener.error != null }
        assertEquals(4002, listener.error!!.code)
        // The server's error also ends the evaluation.
        assertFalse(evaluator.isEvaluating)
    }
}
