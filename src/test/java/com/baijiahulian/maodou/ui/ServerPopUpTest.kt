package com.baijiahulian.maodou.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.course.PersonalCenterActivity
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity
import com.baijiahulian.maodou.works.WorksActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testutil.LocalServerRule
import testutil.signIn
import testutil.started

/** The server's pop-ups, sent with a reply, as the seeded user 13800000003 meets them from the launcher */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ServerPopUpTest {

    @get:Rule
    val local = LocalServerRule()

    /** The next screen the app starts from [from] */
    private fun <T : Activity> next(from: Activity, type: Class<T>): Intent =
        started(from).also { assertEquals(type.name, it.component!!.className) }

    private fun <T : Activity> open(from: Activity, type: Class<T>): T = Robolectric.buildActivity(type, next(from, type)).setup().get()

    /** OK on the pop-up that the route screen shows, and the screen it leads to */
    private fun <T : Activity> okOnPopUp(from: Activity, type: Class<T>): Intent {
        val route = open(from, RouteActivity::class.java)
        val dialog = route.supportFragmentManager.findFragmentByTag("commonDialogFragment") as RouteDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        dialog.requireView().findViewById<View>(R.id.dialogImg).performClick()
        return next(route, type)
    }

    @Test
    fun homesRepliesBringPersonalCenterThenThePoemRadio() {
        signIn("13800000003")
        ConfigManager.instance.privateProtocol = true
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val home = open(splash, HomePoemActivity::class.java)
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java, okOnPopUp(home, PersonalCenterActivity::class.java)).setup().get()
        center.findViewById<View>(R.id.leftConstraintLayout).performClick()
        next(center, WorksActivity::class.java)
        center.findViewById<View>(R.id.rightConstraintLayout).performClick()
        next(center, CardActivity::class.java)
        // The next time home opens, the next pop-up
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(center)
        okOnPopUp(open(center, HomePoemActivity::class.java), RadioPoemActivity::class.java)
    }
}
