/*
 * Tests the pay route that promotions open. openRoute builds the /ui/TvPayActivity postcard with a
 * link, resolves its destination and starts TvPayActivity with its extras. It returns that
 * activity together with the intent it started for a result. On the default channel this intent
 * opens PayActivity: its QR and load notifications are checked, then Back passes a result with
 * back 0 through TvPayActivity. On the huanwangtv channel it opens TVPaySecondActivity, whose page
 * receives the order number and gets Back as a script call.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.ImageView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import com.pay.ui.PayActivity
import com.pay.ui.PayLoadNotifier
import localserver.JuEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.readQrCode
import testutil.walleChannel

@RunWith(RobolectricTestRunner::class)
class TvPayActivityTest {

    @get:Rule
    val local = LocalServerRule()

    /** Opens the pay route with a promotion's link, as the promotion does; the screen it hands on to */
    private fun openRoute(link: String): Pair<TvPayActivity, Intent> {
        // The link goes in as the url string extra, as the promotion passes it.
        val postcard = ARouter.getInstance().build("/ui/TvPayActivity").withString("url", link)
        LogisticsCenter.completion(postcard)
        // The intent is built by hand from the resolved destination and extras, so the activity
        // can be built under a Robolectric controller.
        val intent = Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtras(postcard.extras)
        val route = Robolectric.buildActivity(TvPayActivity::class.java, intent).setup().get()
        // TvPayActivity starts the pay screen for a result, and that intent is read from its
        // shadow.
        return route to shadowOf(route).nextStartedActivityForResult.intent
    }

    @Test
    fun promotionOpensTheStorePayScreenWhichShowsTheServersQrAndReturnsUnpaid() {
        val (route, payIntent) = openRoute("https://promo.example/pay?PID=vip12&Pname=VIP&Pdesc=year&Pprice=199.00&order=A1")
        assertEquals(PayActivity::class.java.name, payIntent.component!!.className)

        val loads = mutableListOf<String>()
        // Set before the pay screen is built so its first event is caught, and cleared afterwards
        // so later work does not record into this list.
        PayLoadNotifier.listener = object : PayLoadNotifier.Listener {
            override fun onStart() { loads.add("start") }
            override fun onSuccess() { loads.add("success") }
            override fun onFailure() { loads.add("failure") }
        }
        val pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
        // A lambda, because the image appears only after the QR loads; it is found by tag anywhere
        // in the window.
        val qr = { pay.window.decorView.findViewWithTag<ImageView>("erweima") }
        idleUntil { qr() != null }
        PayLoadNotifier.listener = null
        // The QR holds JuEndpoints.STORE_QR followed by a code that ends with A1, the order from
        // the link.
        assertEquals(JuEndpoints.STORE_QR + "DBA1", readQrCode(qr()))
        // Exactly one start, then one success; a failure or a second load would change this list.
        assertEquals(listOf("start", "success"), loads)

        pay.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idleUntil { pay.isFinishing }
        val result = shadowOf(pay).resultIntent
        // The default of -1 separates a missing extra from back 0, which marks leaving without
        // paying.
        assertEquals(0, result.getIntExtra("back", -1))
        // The pay screen's result is handed to the route by hand, since the two activities were
        // built separately.
        shadowOf(route).receiveResult(payIntent, shadowOf(pay).resultCode, result)
        assertTrue(route.isFinishing)
        // The route finishes and passes the same back value on to its own caller.
        assertEquals(0, shadowOf(route).resultIntent.getIntExtra("back", -1))
    }

    @Test
    fun onTheHuanChannelItOpensTheHuanPayPageWhichTakesBack() {
        // Sets the channel to huanwangtv before the route opens, which sends the route to
        // TVPaySecondActivity.
        walleChannel("huanwangtv")
        // This link uses order_num, order_pay_name and order_price instead of the PID-style
        // parameters.
        val (_, payIntent) = openRoute("https://promo.example/pay?order_num=A2&order_pay_name=VIP&order_price=199.00")
        assertEquals(TVPaySecondActivity::class.java.name, payIntent.component!!.className)
        val pay = Robolectric.buildActivity(TVPaySecondActivity::class.java, payIntent).setup().get()
        val page = pay.findViewById<WebView>(R.id.huanwangPayWebView)
        val loaded = Uri.parse(shadowOf(page).lastLoadedUrl)
        // The page is served by the local server, and its orderNo parameter carries order_num from
        // the link.
        assertEquals(System.getProperty("maodou.server"), loaded.encodedAuthority)
        assertEquals("A2", loaded.getQueryParameter("orderNo"))

        // onKeyDown returns true: the screen consumes Back instead of closing, and passes it to
        // the page as a call to onKeyBack.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("javascript:onKeyBack()", shadowOf(page).lastLoadedUrl)
    }
}
