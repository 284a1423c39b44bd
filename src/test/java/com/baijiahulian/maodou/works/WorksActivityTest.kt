package com.baijiahulian.maodou.works

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.course.PersonalCenterActivity
import com.baijiahulian.maodou.ui.WorksPlayingActivity
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.signIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorksActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun listsTheChildsWorksAndPlaysOne() {
        // The seeded user 1001 has two works; the mixed video of the first is in the bucket
        signIn("13800000001")
        val video = File(dir.root, "video.mp4")
        assertEquals(0, FFmpeg.execute("-f lavfi -i testsrc=duration=1:size=160x120:rate=10 -c:v mpeg4 ${video.path}"))
        local.server.backend.oss.objects["ops_video_mix/1001/12/video.mp4"] = video.readBytes()

        // Personal Center's works tile opens the list
        val from = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        from.findViewById<View>(R.id.leftConstraintLayout).performClick()
        var opened: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { opened = it } != null }
        val screen = Robolectric.buildActivity(WorksActivity::class.java, opened).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.worksList)
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("静夜思", "春晓"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.worksTitle).text })

        list.getChildAt(0).performClick()
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(WorksPlayingActivity::class.java.name, play.component!!.className)
        Robolectric.buildActivity(WorksPlayingActivity::class.java, play).setup()
        // The player loads the work from the bucket
        idleUntil { "ops_video_mix/1001/12/video.mp4" in local.server.backend.oss.reads }
        assertTrue("ops_video_mix/1001/12/video.mp4" in local.server.backend.oss.reads)
    }
}
