package com.baijiahulian.maodou.ui

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsLinkActivityTest {

    @Test
    fun smsLinkOpensTheSplash() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("tvmaodou://open?opensource=sms&scene=renew"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val app = RuntimeEnvironment.getApplication()
        // Resolving through the package manager tests the manifest's intent filter, scheme and
        // BROWSABLE category, not just the class.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(SmsLinkActivity::class.java.name, target)
        val activity = Robolectric.buildActivity(SmsLinkActivity::class.java, link).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
