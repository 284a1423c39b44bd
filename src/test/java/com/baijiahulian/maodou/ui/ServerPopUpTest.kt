/*
 * Walks two server pop-ups in order on a 960 by 540 landscape screen. Answering the first, shown
 * on home as reached from the launcher, opens the personal center, from whose right panel the card
 * screen is reached. Opening home again through ARouter shows the next pop-up, whose answer opens
 * the poem radio. The testutil helpers open each screen and check which screen starts next.
 */
package com.baijiahulian.maodou.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.course.PersonalCenterActivity
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity
import com.baijiahulian.tvmaodou.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.LocalServerRule
import testutil.homeFromLauncher
import testutil.next
import testutil.okOnPopUp
import testutil.open

/** The server's pop-ups, sent with a reply, as the seeded user 13800000003 meets them from the launcher */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ServerPopUpTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun homesRepliesBringPersonalCenterThenThePoemRadio() {
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java, okOnPopUp(homeFromLauncher("13800000003"), PersonalCenterActivity::class.java)).setup().get()
        center.findViewById<View>(R.id.rightConstraintLayout).performClick()
        // Clicking the right panel must start CardActivity.
        next(center, CardActivity::class.java)
        // The next time home opens, the next pop-up
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(center)
        okOnPopUp(open(center, HomePoemActivity::class.java), RadioPoemActivity::class.java)
    }
}
