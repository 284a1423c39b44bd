/*
 * Opens WebViewActivity on the privacy policy URL and checks that the web view loaded it. It then
 * calls the maodou JavaScript bridge directly, as the page's script would. playAudio with a voice
 * URL starts AudioPlayer's MediaPlayer on that source, and destroyAudio stops it. Finally, the
 * back button finishes the screen when the page has no history.
 */
package com.baijiahulian.maodou.ui

import android.view.View
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.view.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsTheGivenPageAndItsBridgePlaysAndStopsTheVoice() {
        val app = RuntimeEnvironment.getApplication()
        val url = TermsActivity.getPrivacyPolicyUrl()
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.getIntent(app, url))
            .setup().get()
        val webView = activity.findViewById<CustomWebView>(ResourceIds.ViewIds.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // The page's script calls window.maodou.playAudio({voiceUrl}) and then destroyAudio()
        val voiceUrl = "https://app.backend.example/audio/Y16.mp3"
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it: a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), ShadowMediaPlayer.MediaInfo(3000, 0))
        // The bridge is the object the activity registered under the name maodou; calling it
        // directly avoids running script in the shadow WebView.
        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as BaseJsBridge
        // The argument is a JSON string holding voiceUrl, in the form the page sends.
        bridge.playAudio("{\"voiceUrl\":\"$voiceUrl\"}")
        // Playback starts after the player prepares, so idle until the shared player reports
        // playing.
        idleUntil { AudioPlayer.getMediaPlayer()?.isPlaying == true }
        // The shadow records the source the player was given, which must be the voice URL.
        assertEquals(DataSource.toDataSource(voiceUrl), shadowOf(AudioPlayer.getMediaPlayer()).dataSource)
        assertTrue(AudioPlayer.getMediaPlayer()!!.isPlaying)
        bridge.destroyAudio()
        // Checked without idling, so destroyAudio must stop the player before it returns.
        assertFalse(AudioPlayer.getMediaPlayer()!!.isPlaying)

        // No page history: back closes the screen
        activity.findViewById<View>(ResourceIds.ViewIds.goBackBtn).performClick()
        assertTrue(activity.isFinishing)
    }
}
