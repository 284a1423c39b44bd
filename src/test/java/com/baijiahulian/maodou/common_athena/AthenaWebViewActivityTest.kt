/*
 * Checks that the customer-service web screen is reachable by its router path, loads an authorize
 * address carrying the signed-in user's token, mobile number and customer id, and closes when its
 * JavaScript bridge receives setPageBack. The test signs in, resolves the route, builds the
 * activity and waits for the WebView to load. It then fetches the same address over plain HTTP to
 * confirm that the page calls the bridge, and finally sends the bridge message and waits for the
 * activity to finish.
 */
package com.baijiahulian.maodou.common_athena

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.LocalServerRule
import testutil.idleUntil
import testutil.signIn

@RunWith(RobolectricTestRunner::class)
class AthenaWebViewActivityTest {

    @get:Rule
    val local = LocalServerRule()

    @Test
    fun theCustomerServicePageOpensWithItsTokenAndItsBridgeClosesIt() {
        signIn("13800000001")
        val postcard = ARouter.getInstance().build("/common_athena/ui/AthenaWebViewActivity")
        // completion fills the postcard's destination from the route table, so the next assertion
        // fails unless the path is registered to this activity.
        LogisticsCenter.completion(postcard)
        assertEquals(AthenaWebViewActivity::class.java, postcard.destination)

        val activity = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup().get()
        val webView = activity.webView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        val url = shadowOf(webView).lastLoadedUrl
        // single() throws unless exactly one token was issued during this test, so the token in
        // the loaded url has to be that one.
        val token = local.server.backend.kefu.tokens.keys.single()
        assertTrue(url, url.startsWith("http://${System.getProperty("maodou.server")}/auth/authorize?authToken=$token&"))
        assertTrue(url, url.contains("&mobile=13800000001&") && url.contains("&customerId=1001&"))
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code())
            assertTrue(it.body()!!.string().contains("setPageBack"))
        }

        // The page's "结束咨询" sends setPageBack {BackType: 1} over the bridge
        webView.send("setPageBack", "{\"BackType\":1}", "cb0")
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
