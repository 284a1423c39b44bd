/*
 * Checks that TVLeadToAppActivity shows the image named by its CONTENT_IMAGE_URL extra, and that
 * its back button finishes the screen.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.LocalServerRule
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class TVLeadToAppActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun showsThePictureItIsGivenAndBackCloses() {
        // The image is served by the local server, whose host and port come from the maodou.server
        // system property.
        val url = "http://" + System.getProperty("maodou.server") + "/card/img/p1-1.png"
        val intent = Intent(RuntimeEnvironment.getApplication(), TVLeadToAppActivity::class.java)
            .putExtra(TVLeadToAppActivity.CONTENT_IMAGE_URL, url)
        val screen = Robolectric.buildActivity(TVLeadToAppActivity::class.java, intent).setup().get()
        val picture = screen.findViewById<ImageView>(R.id.contentIV)
        // The image loads after setup, so the looper is idled until the view has a drawable.
        idleUntil { picture.drawable != null }
        assertNotNull(picture.drawable)
        // commonBack is the screen's back button; clicking it must finish the activity.
        screen.findViewById<View>(R.id.commonBack).performClick()
        assertTrue(screen.isFinishing)
    }
}
