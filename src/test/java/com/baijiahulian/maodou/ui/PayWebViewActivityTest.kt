/*
 * Drives the pay web flow. The activity loads its bundled payweb page with the user's details in
 * the base URL, and the page's JavaScript bridge "maodou" is called as the page would call it. A
 * purchase creates one order on the local server and opens the pay dialog; confirming it shows the
 * QR step. The activity's replies to the page are read from the last JavaScript the WebView
 * evaluated. The tests then check that an unpaid order stays unpaid and leaving asks the user to
 * stay, that a paid order reaches the page's callback and leaving asks nothing, and that the
 * portrait page loads its URL and closes from its bridge.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.dialog.PayDialogFragment
import com.baijiahulian.maodou.dialog.PayStayDetailDialogFragment
import com.baijiahulian.maodou.view.CustomWebView
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.backendCall
import testutil.idleUntil
import testutil.signIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayWebViewActivityTest {

    @get:Rule
    val local = LocalServerRule()

    /**
     * Set by openAndBuy, which every test that reads it must call first.
     */
    private lateinit var activity: PayWebViewActivity<*>
    private lateinit var webView: CustomWebView
    /**
     * Read anew on each access, so it gives the latest evaluated script, and null before any.
     */
    private val js get() = shadowOf(webView).lastEvaluatedJavascript

    /** The product page opens and calls the bridge as it loads, then buys */
    private fun openAndBuy(): PayWebViewActivity<*>.PayWebViewJs {
        signIn("13800000001")
        activity = Robolectric.buildActivity(PayWebViewActivity::class.java,
            Intent().putExtra("url", "https://h5.example/#/productDetails?id=p301")).setup().get()
        webView = activity.findViewById(ResourceIds.ViewIds.webView)
        // Lets 400 ms of main-looper time pass before the loaded page is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // The app's own page, put in place from its assets
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        // The loaded data equals the asset payweb/index.html, while the base URL points under
        // filesDir with channel, uid, phone and envHost after the hash.
        assertEquals(activity.assets.open("payweb/index.html").reader().readText(), loaded.data)
        assertTrue(loaded.baseUrl, loaded.baseUrl.startsWith("file://${activity.filesDir.absolutePath}/payweb/#/?channel="))
        assertTrue(loaded.baseUrl, loaded.baseUrl.contains("&uid=u1001&phone=13800000001&envHost="))

        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as PayWebViewActivity<*>.PayWebViewJs
        // Called as the page's script would call them; the environment answer comes back through
        // window.callbackMap under the given callback name.
        bridge.methodsIsOk()
        bridge.getEnvironment("onEnv")
        idleUntil { js != null }
        // The callback receives the hostApi2 value in single quotes.
        assertEquals("javascript:window.callbackMap.onEnv('${AuthManager.instance.hostApi2}')", js)

        // payCallBack names the page callback that later gets the payment result, onPaid in the
        // paid-order test.
        bridge.buyCourse("{\"productId\":\"p301\",\"productName\":\"古诗年课\",\"price\":199,\"originalPrice\":299," +
            "\"platform\":\"tv\",\"inviteUid\":\"\",\"payChannel\":\"\",\"activityId\":\"\",\"payCallBack\":\"onPaid\"}")
        idleUntil { activity.supportFragmentManager.findFragmentByTag("PayDialogFragment") != null }
        // single() also checks that buying created exactly one order.
        val order = local.server.backend.pay.orders.keys.single()
        val dialog = activity.supportFragmentManager.findFragmentByTag("PayDialogFragment") as PayDialogFragment
        dialog.requireView().findViewById<View>(R.id.payAtNow).performClick()
        // Confirming in the dialog ends with openQRModel(1) sent to the page.
        idleUntil { js == "javascript:window.callbackMap.openQRModel(1)" }
        assertEquals("u1001", local.server.backend.pay.orders[order]!!.uid)
        return bridge
    }

    @Test
    fun anOrderNobodyPaysStaysUnpaidAndLeavingAsksToStay() {
        openAndBuy()
        // Ten seconds of main-looper time pass with nobody paying; the order's state stays 1 and
        // the page is sent nothing new.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val order = local.server.backend.pay.orders.keys.single()
        // The order state is asked of the server directly, not through the activity.
        assertEquals(1, backendCall("GET", "/api/feihua/v1/pay/order/state", "orderNo" to order)["data"].asJsonObject["state"].asInt)
        assertEquals("javascript:window.callbackMap.openQRModel(1)", js)

        // With the order unpaid, back shows the stay dialog instead of finishing; its cancel
        // button then finishes the screen.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val stay = activity.supportFragmentManager.findFragmentByTag("PayStayDetailDialogFragment") as PayStayDetailDialogFragment
        assertFalse(activity.isFinishing)
        stay.requireView().findViewById<View>(ResourceIds.ViewIds.cancel).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPaidOrderTellsThePageAndLeavingAsksNothing() {
        openAndBuy()
        // Only the server's order is marked paid; the activity learns of it through its own
        // polling.
        local.server.backend.pay.markPaid(local.server.backend.pay.orders.keys.single())
        // The poll runs every 3 s of the main looper's clock, whenever its last answer came in
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            js != "javascript:window.callbackMap.openQRModel(1)"
        }
        // The result goes as JSON to the callback named in buyCourse.
        assertEquals("javascript:window.callbackMap.onPaid({\"result\":\"success\"})", js)
        activity.onBackPressed()
        // After payment, back finishes at once without the stay dialog.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePortraitPageLoadsItsUrlAndItsBridgeClosesIt() {
        val url = "https://h5.example/trial?id=7"
        val portrait = Robolectric.buildActivity(VerticalScreenWebViewActivity::class.java, Intent().putExtra("url", url)).setup().get()
        val view = portrait.findViewById<CustomWebView>(ResourceIds.ViewIds.webView)
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        (shadowOf(view).getJavascriptInterface("maodou") as VerticalScreenWebViewActivity.WebViewJs).finish()
        // Waits for the bridge's finish call to take effect on the main looper.
        idleUntil { portrait.isFinishing }
        assertTrue(portrait.isFinishing)
    }
}
