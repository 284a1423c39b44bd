/*
 * Reaches WorksActivity from home through Personal Center and plays each of the child's two works.
 * The list must show the two titles in order. Clicking each row opens WorksPlayingActivity, whose
 * ExoPlayer is advanced until it plays. The local server's object-store read log must then include
 * that work's keys. Each player screen is paused, stopped and destroyed before the next row is
 * clicked.
 */
package com.baijiahulian.maodou.works

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.PersonalCenterActivity
import com.baijiahulian.maodou.ui.WorksPlayingActivity
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.LocalServerRule
import testutil.homeFromLauncher
import testutil.idleUntil
import testutil.next
import testutil.okOnPopUp
import testutil.open
import testutil.playUntil

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class WorksActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun theChildsWorksPlayFromTheBucket() {
        // From the launcher, the seeded user 13800000003: home's pop-up opens Personal Center, whose works tile opens the list
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java, okOnPopUp(homeFromLauncher("13800000003"), PersonalCenterActivity::class.java)).setup().get()
        // leftConstraintLayout is the works tile in Personal Center.
        center.findViewById<View>(R.id.leftConstraintLayout).performClick()
        val screen = open(center, WorksActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.worksList)
        // Waits until both rows are laid out before their titles are read.
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("江雪", "望庐山瀑布"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.worksTitle).text })

        // OK on each plays it from the bucket: the mixed video, or the reading's video with its audio
        val media = listOf(listOf("ops_video_mix/1003/22/video.mp4"), listOf("ops_readpoem_video/1003/21/video.mp4", "ops_audio/1003/21/audio.wav"))
        // i indexes both the list row and its expected keys.
        for ((i, keys) in media.withIndex()) {
            list.getChildAt(i).performClick()
            val player = Robolectric.buildActivity(WorksPlayingActivity::class.java, next(screen, WorksPlayingActivity::class.java)).setup()
            val video = player.get().findViewById<PlayerView>(R.id.workPlayerView).player!!
            playUntil { video.isPlaying }
            // containsAll only needs the keys to have been read, in any order and among other
            // reads.
            assertTrue(video.isPlaying && local.server.backend.oss.reads.containsAll(keys))
            // The controller is taken fully down before the next iteration builds a new player
            // screen.
            player.pause().stop().destroy()
        }
    }
}
