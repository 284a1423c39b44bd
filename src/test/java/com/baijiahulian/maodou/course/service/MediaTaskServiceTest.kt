/*
 * Runs the media task service's read-poem job from end to end. ffmpeg builds a two-second test
 * video and a one-second 16 kHz mono tone that serves as the reading, and a bundle names both
 * files. The work intent is enqueued, then handed straight to the service's onHandleWork on a
 * worker thread while the test keeps draining the main looper. Afterwards the test checks the
 * finished flag for course 5. It also checks that the local server's object store holds a file
 * under the 1001/77 key that has both a video and an audio stream.
 */
package com.baijiahulian.maodou.course.service

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.JobIntentService
import com.arthenica.mobileffmpeg.FFmpeg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.signIn
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MediaTaskServiceTest {

    @get:Rule
    val local = LocalServerRule()

    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun readPoemMixesTheReadingIntoTheMvAndUploadsTheWork() {
        signIn("13800000001")
        val mv = File(dir.root, "mv.mp4")
        val reading = File(dir.root, "line1.wav")
        // FFmpeg.execute returns 0 on success; the lavfi sources make the clip without any input
        // file, and -shortest trims it to the shorter of the video and the sine.
        assertEquals(0, FFmpeg.execute("-f lavfi -i testsrc=duration=2:size=160x120:rate=10 -f lavfi -i sine=duration=2 -c:v mpeg4 -shortest ${mv.path}"))
        assertEquals(0, FFmpeg.execute("-f lavfi -i sine=frequency=660:duration=1 -ar 16000 -ac 1 ${reading.path}"))
        // The bundle QVideoReadPoemContainerView sends once the last line is read
        val bundle = Bundle().apply {
            putString("task", "read_poem")
            putString("video_path", mv.path)
            putStringArrayList("video_path_list", arrayListOf(mv.path))
            putStringArrayList("audio_path", arrayListOf(reading.path))
            putInt("type", 2)
            putInt("opus_id", 77)
            putInt("course_id", 5)
        }
        val app = RuntimeEnvironment.getApplication()
        val work = Intent(app, MediaTaskService::class.java).setAction("com.baijiahulian.madou.upload").putExtra("bundle", bundle)
        JobIntentService.enqueueWork(app, MediaTaskService::class.java, 1, work)
        // The scheduler's shadow keeps no work: it is handed to the service on a worker, as the job would;
        // ffmpeg answers on the main looper
        val onHandleWork = MediaTaskService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        val service = Robolectric.setupService(MediaTaskService::class.java)
        // The loop waits at most 60 s of real time and drains the main looper every 10 ms, so the
        // answers that ffmpeg posts there reach the worker while it is still waiting.
        val worker = thread { onHandleWork.invoke(service, work) }
        val deadline = System.currentTimeMillis() + 60_000
        while (worker.isAlive && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(true, MediaTaskService.videoFinishedMap[5])
        // The key carries the id of the signed-in user and the opus id 77 from the bundle; the !!
        // fails the test if nothing was uploaded there.
        val stored = File(dir.root, "work.mp4").apply { writeBytes(local.server.backend.oss.objects["ops_readpoem_video_mix/1001/77/video.mp4"]!!) }
        // The work is a real video with the mixed sound
        assertEquals(0, FFmpeg.execute("-i ${stored.path} -map 0:v:0 -map 0:a:0 -f null -"))
        // A length over 1000 bytes rules out an empty or header-only upload.
        assertTrue(stored.length() > 1000)
    }
}
