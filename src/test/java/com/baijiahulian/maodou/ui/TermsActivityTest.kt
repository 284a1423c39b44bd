/*
 * Navigates the /terms/main route through ARouter and checks that it starts TermsActivity. It then
 * builds that activity from the captured intent and checks that its web view loaded the use-terms
 * URL.
 */
package com.baijiahulian.maodou.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.view.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class TermsActivityTest {

    @Test
    fun routeOpensTheTermsScreenOnTheUserAgreement() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/terms/main").navigation(app)
        // The start is awaited rather than read at once: idleUntil runs queued work until the
        // application records a started activity.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TermsActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(TermsActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<CustomWebView>(ResourceIds.ViewIds.webView)
        // The expected URL comes from TermsActivity itself, so the test follows whatever
        // getUseTermsUrl returns.
        assertEquals(TermsActivity.getUseTermsUrl(), shadowOf(webView).lastLoadedUrl)
    }
}
