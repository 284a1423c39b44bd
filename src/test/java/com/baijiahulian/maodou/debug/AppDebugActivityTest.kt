/*
 * Follows the debug route from the router to the debug screen and checks that its beta button
 * switches the backend. The started intent is caught from the application shadow and the activity
 * is built from it. After the click, both the environment's api URL and the shared Retrofit base
 * URL equal the beta address; the Retrofit URL carries a trailing slash.
 */
package com.baijiahulian.maodou.debug

import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.BackendService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class AppDebugActivityTest {

    @Test
    fun routeOpensTheDebugScreenWhoseHostTheClientsThenUse() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/debug/AppDebugActivity").navigation(app)
        // The start may be posted rather than run at once, so the test idles until some activity
        // has been started.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AppDebugActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(AppDebugActivity::class.java, intent).setup().get()
        activity.findViewById<Button>(R.id.debugBeta).performClick()
        assertEquals(BackendEnv.POEM_BETA, BackendEnv.instance.apiUrl)
        assertEquals(BackendEnv.POEM_BETA + "/", BackendService.instance.retrofit.baseUrl().toString())
    }
}
