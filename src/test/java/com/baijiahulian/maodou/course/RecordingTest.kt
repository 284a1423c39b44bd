package com.baijiahulian.maodou.course

import android.Manifest
import android.content.Intent
import android.view.View
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.camera.viewmodel.CameraOperation
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemView
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.ixtavan.ei.common.config.ServerSetting
import com.ixtavan.ei.common.http.BackendEnv
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.FileUtils.RecordFileCache
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import testutil.LocalServerRule
import testutil.ShadowJobWork
import testutil.enqueuedTasks
import testutil.playCard
import testutil.playUntil
import testutil.runJobs
import testutil.signIn
import testutil.started
import testutil.views
import java.io.File

/** The recording sessions of the vrp course, played from their cards, and the result screens they end on */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJobWork::class])
class RecordingTest {

    @get:Rule
    val local = LocalServerRule()

    @Before
    fun signedInWithCameraAndMic() {
        signIn("13800000001")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ShadowJobWork.enqueued.clear()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // The repo (a process singleton) keeps its OSS client, and CourseConfig its token address, from the test that
        // made them: one on this test's server, as the repo makes it
        val token = OSSAuthCredentialsProvider(ServerSetting.apply("${BackendEnv.current().apiUrl}/api/feihua/v2/oss/token"))
        CourseDataRepo::class.java.getDeclaredField("ossClient").apply { isAccessible = true }.set(CourseDataRepo.instance,
                OSSClient(RuntimeEnvironment.getApplication(), ServerSetting.apply("http://oss-cn-beijing.aliyuncs.com"), token, ClientConfiguration()))
    }

    /** OK on card [position] of the vrp course, then the session it starts, the course screen's clean-up job dropped */
    private fun playCard(position: Int): SessionActivity = playCard("vrp", 1003, position).also { ShadowJobWork.enqueued.clear() }

    @Test
    fun aVideoReadPoemRecordsItsLineMakesTheWorkAndEndsOnItsResultScreen() {
        val session = playCard(0)
        val camera = mutableListOf<CameraOperation>()
        session.cameraViewModel.operationLiveData.observeForever { camera.add(it) }
        var line: QVideoReadPoemView? = null
        playUntil { views(session.window.decorView).firstOrNull { it is QVideoReadPoemView && it.isShown }?.also { line = it as QVideoReadPoemView } != null }
        assertEquals("床前明月光", line!!.ruleModel.content)
        // The camera records the line
        playUntil { camera.any { it.operation == 2 } }
        assertEquals(RecordFileCache.getRecordVideoPath(line!!.questionV3), camera.first { it.operation == 2 }.outputPath)
        // The line's crop, then (it is the last) the whole work's mix over the MV, for the session's work
        playUntil { enqueuedTasks() == listOf("read_poem_item", "read_poem") }
        val mix = ShadowJobWork.enqueued[1].second.getBundleExtra("bundle")!!
        assertTrue(mix.getString("video_path")!!.endsWith("mv.mp4"))
        val opus = mix.getInt("opus_id")
        // Recording is off here: the line's reading as a recording would have left it, so the work has one
        val reading = File(RecordFileCache.getAudioPath(line!!.questionV3)).apply { parentFile!!.mkdirs() }
        assertEquals(listOf(reading.path), mix.getStringArrayList("audio_path"))
        assertEquals(0, FFmpeg.execute("-f lavfi -i sine=frequency=660:duration=1 -ar 16000 -ac 1 ${reading.path}"))
        runJobs()
        val work = "ops_readpoem_video_mix/${AuthManager.instance.getUserId()}/$opus/video.mp4"
        assertTrue(local.server.backend.oss.objects.containsKey(work))
        assertEquals(work, local.server.backend.opus.works[opus]!!["opusVideoMix"].asString)

        // The result screen plays the MV with the work's reading; Finish uploads the audio, reports it, queues the
        // video's upload and goes on to the session's result
        val result = Robolectric.buildActivity(VideoRecordResultActivity::class.java, started(session)).setup().get()
        assertTrue(result.findViewById<PlayerView>(R.id.resultPlayer).player!!.currentMediaItem!!.playbackProperties!!.uri.path!!.endsWith("mv.mp4"))
        result.findViewById<View>(R.id.resultVideoFinishBtn).performClick()
        assertEquals(ResultActivity::class.java.name, started(result).component!!.className)
        val audio = "ops_audio/${AuthManager.instance.getUserId()}/$opus/audio.wav"
        assertTrue(local.server.backend.oss.objects.containsKey(audio))
        assertEquals(audio, local.server.backend.opus.works[opus]!!["opusAudio"].asString)
        assertEquals(listOf("mix_video"), enqueuedTasks())
    }

    /** Card [position] played to its end: the result screen [screen] it goes on to */
    private fun <T : android.app.Activity> endsOn(position: Int, screen: Class<T>): T {
        val intent = started(playCard(position))
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    @Test
    fun aReadPoemSessionEndsThroughItsReviewOnTheResult() {
        // Recording is off: the review forwards at once
        assertEquals(ResultActivity::class.java.name, started(endsOn(1, RecordResultActivity::class.java)).component!!.className)
    }

    @Test
    fun aSmallStageEndsThroughItsResultScreen() {
        val screen = endsOn(2, SmallStageRecordResultActivity::class.java)
        // Finish does nothing while the reading is still being delayed; nothing was recorded, so the delay fails
        var result: Intent? = null
        playUntil { screen.findViewById<View>(R.id.resultVideoFinishBtn).performClick(); shadowOf(screen).nextStartedActivity?.also { result = it } != null }
        assertEquals(ResultActivity::class.java.name, result!!.component!!.className)
        // Its answer is still reported when its recording (there is none) fails to upload, after the upload's retries.
        // Waited for: a report that outlived the test would reach the next test's server, in no session, and sign it out
        val answers = { local.server.backend.course.answers(AuthManager.instance.getUserId(), 331) }
        val deadline = System.currentTimeMillis() + 20_000
        while (answers().isEmpty() && System.currentTimeMillis() < deadline) playUntil { answers().isNotEmpty() }
        assertTrue(answers().isNotEmpty())
    }
}
