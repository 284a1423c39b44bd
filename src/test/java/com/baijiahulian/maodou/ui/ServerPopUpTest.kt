package com.baijiahulian.maodou.ui

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.course.PersonalCenterActivity
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.config.ConfigManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testutil.LocalServerRule
import testutil.next
import testutil.okOnPopUp
import testutil.open
import testutil.signIn

/** The server's pop-ups, sent with a reply, as the seeded user 13800000003 meets them from the launcher */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class ServerPopUpTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun homesRepliesBringPersonalCenterThenThePoemRadio() {
        signIn("13800000003")
        ConfigManager.instance.privateProtocol = true
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val home = open(splash, HomePoemActivity::class.java)
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java, okOnPopUp(home, PersonalCenterActivity::class.java)).setup().get()
        center.findViewById<View>(R.id.rightConstraintLayout).performClick()
        next(center, CardActivity::class.java)
        // The next time home opens, the next pop-up
        ARouter.getInstance().build("/home/HomePoemActivity").navigation(center)
        okOnPopUp(open(center, HomePoemActivity::class.java), RadioPoemActivity::class.java)
    }
}
