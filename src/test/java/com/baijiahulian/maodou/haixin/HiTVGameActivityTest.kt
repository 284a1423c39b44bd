/*
 * Opens HiTVGameActivity two ways under the local server rule. The first test follows its ARouter
 * route: it waits until an activity start is queued, then builds that intent. It checks the
 * refusal text from the pay permission check, the flag AppUtils keeps, and that the request
 * reached the local backend. The second test builds the activity directly after installing a
 * package for the account app and registering its provider. It checks that the signed-in name
 * appears in the status text. That test signs out in finally so the provider's account does not
 * carry into later tests.
 */
package com.baijiahulian.maodou.haixin

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.alibaba.android.arouter.launcher.ARouter
import com.hisense.hitv.hicloud.account.AccountProvider
import com.ju.component.rights.gamesdk.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class HiTVGameActivityTest {

    @get:Rule
    val local = LocalServerRule()
    /**
     * A getter, so each use reads the application of the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun serverRouteOpensItAndThePayPermissionIsAskedFirstAndRefused() {
        ARouter.getInstance().build("/haixin/HiTVGameActivity").navigation()
        // peek leaves the intent queued, so nextStartedActivity on the next line can still take
        // it.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(HiTVGameActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idleUntil { screen.get().status.text.isNotEmpty() }

        assertEquals("1001 payPermission check error", screen.get().status.text.toString())
        assertFalse(AppUtils.permissionGranted)
        assertTrue(local.server.backend.ju.calls.contains("GET /pay/pay_permission_check api-pay.service.example"))
        screen.destroy()
    }

    @Test
    fun theSignedInAccountOfTheVendorsAccountAppReachesTheScreen() {
        val accountApp = "com.hisense.hitv.hicloud.account"
        // Installs a package under the account app's name, so package lookups for that name find
        // it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = accountApp
            applicationInfo = ApplicationInfo().apply { packageName = accountApp }
        })
        Robolectric.setupContentProvider(AccountProvider::class.java, AccountProvider.AUTHORITY)
        AccountProvider.signIn("小明", "token-1", 1001)
        try {
            val screen = Robolectric.buildActivity(HiTVGameActivity::class.java).setup()
            val status = screen.get().status
            // Waits on the status prefix first, then asserts the full text with the status as the
            // failure message.
            idleUntil { status.text.contains("已登录") }
            assertTrue(status.text.toString(), status.text.contains("已登录：小明"))
            screen.destroy()
        } finally {
            AccountProvider.signOut()
        }
    }
}
