package com.baijiahulian.maodou.home

import android.app.Activity
import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class HomePoemActivityTest {

    /** Goes to the home screen the way the app's screens do, and opens what ARouter started */
    private fun openHome(): HomePoemActivity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(from)
        var started: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        assertEquals(HomePoemActivity::class.java.name, started!!.component!!.className)
        return Robolectric.buildActivity(HomePoemActivity::class.java, started).setup().get()
    }

    @Test
    fun routeOpensHomeWithItsEntrances() {
        val home = openHome()
        for (id in listOf(R.id.homeBack, R.id.courseInformationCl, R.id.homeBuyImmediatelyImage,
                R.id.homeBuyImmediatelyName, R.id.pictureLottie, R.id.pictureTv, R.id.btnPoemCard, R.id.poemCardTv)) {
            assertTrue(home.resources.getResourceEntryName(id), home.findViewById<View>(id).isShown)
        }
        assertTrue(HomePoemActivity.getScreenHeight() > 0)
    }

    @Test
    fun backEntranceLeavesHome() {
        val home = openHome()
        assertFalse(home.isFinishing)
        home.findViewById<View>(R.id.homeBack).performClick()
        assertTrue(home.isFinishing)
    }
}
