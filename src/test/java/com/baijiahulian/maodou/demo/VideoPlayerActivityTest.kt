/*
 * Starts the demo video screen and checks that its player holds the demo video's address and is
 * set to play. It also checks that the lyric view fills with the first line of the lyrics. HTTP
 * traffic is routed to the local server through proxy system properties, and the @After step
 * clears them so later tests connect directly.
 */
package com.baijiahulian.maodou.demo

import android.net.Uri
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.ui.PlayerView
import com.ixtavan.ei.common.widget.lyricview.LrcView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.LocalServerRule
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @After
    fun noProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun playsTheDemoVideoWithTheLyricsOfTestLrc() {
        // The video's host is an outside one: its request goes through a proxy to the stand-in on loopback
        System.setProperty("http.proxyHost", "127.0.0.1")
        // maodou.server holds host:port, and the part after the colon is the port the proxy
        // setting needs.
        System.setProperty("http.proxyPort", System.getProperty("maodou.server")!!.substringAfter(":"))
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java).setup()
        val player = controller.get().findViewById<PlayerView>(R.id.playView).player!!
        assertEquals(Uri.parse("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4"), player.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue(player.playWhenReady)

        val lyric = controller.get().findViewById<LrcView>(R.id.lyricView)
        idleUntil { lyric.text.isNotEmpty() }
        assertEquals("床前明月光", lyric.text.toString())
        // The player is released and the activity destroyed, so no playback keeps running into the
        // next test.
        player.release()
        controller.destroy()
    }
}
