/*
 * Checks where a tap on the server pop-up shown by the route screen leads. clickPopUp builds an
 * image pop-up with a target kind, a route and a url, starts the route screen with it and finds
 * the dialog by its tag. It clicks the picture, idles the looper, expects the screen to be
 * finishing, and returns the activity it started. One test follows an app route to the invite
 * screen. The other registers a plain activity at the TV pay route and checks that an H5 target
 * opens it with the url.
 */
package com.baijiahulian.maodou.dialog

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.enums.RouteType
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.maodou.ui.transfer_introduction.InviteActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.http.CommonPopWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.registerRoute

@RunWith(RobolectricTestRunner::class)
class RouteDialogFragmentTest {

    /** RouteActivity shows the server's pop-up; a click on its picture follows it and closes both */
    private fun clickPopUp(to: Int, route: String, url: String): Intent {
        val pop = CommonPopWindow().apply {
            imgUrl = "http://127.0.0.1:9/promo.png"
            mediaType = RouteDialogFragment.IMG
            this.to = to
            this.route = route
            this.url = url
        }
        val activity = Robolectric.buildActivity(RouteActivity::class.java, Intent().putExtra("route", pop)).setup().get()
        val dialog = activity.supportFragmentManager.findFragmentByTag("commonDialogFragment") as RouteDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        dialog.requireView().findViewById<View>(R.id.dialogImg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The route screen finishes after the click, so the intent it started is the only way left
        // to see where the pop-up led.
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun anAppRouteOpensThatScreen() {
        val next = clickPopUp(RouteDialogFragment.TO_APP, "/ui/transfer_introduction/InviteActivity", "")
        assertEquals(InviteActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun anH5LinkGoesToTheTvPayRoute() {
        // /ui/TvPayActivity is the TV-store pay screen's route; here any screen stands at it
        registerRoute("/ui/TvPayActivity", AppCompatActivity::class.java, RouteType.ACTIVITY)
        val next = clickPopUp(RouteDialogFragment.TO_APP_H5, "", "https://h5.example/#/productDetails?id=p301")
        // The class matches the one registered at the route, so the tap navigated through that
        // route and carried the url along as an extra.
        assertEquals(AppCompatActivity::class.java.name, next.component!!.className)
        assertEquals("https://h5.example/#/productDetails?id=p301", next.getStringExtra("url"))
    }
}
