/*
 * Runs the splash screen through its paths. Without privacy consent it shows the consent dialog
 * and sends no audit request; agreeing goes on to sign-in, and exiting closes. With consent, the
 * splash shows its picture for 3 s and then starts the screen the audit answer and sign-in allow,
 * which is home for a user with a bound phone. Back during the picture starts nothing. An
 * unreachable server shows a reload control that leads to sign-in once the server is reachable
 * again. Consent is kept in ConfigManager and the user in AuthManager, and both are set before
 * launch.
 */
package com.baijiahulian.maodou.ui

import android.os.Looper
import android.view.View
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.tvmaodou.R
import com.google.gson.Gson
import com.ixtavan.ei.common.res.SoundResources
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil
import java.time.Duration
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule
    val local = LocalServerRule()
    private val server get() = local.server

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The splash's 3 s picture, then whatever the audit answer lets it do */
    private fun nextScreen(splash: SplashActivity): Class<*>? {
        // Advances past the picture's 3 s, then waits for a started activity; as the back test
        // shows, idleUntil returns even if none starts, and null is returned then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity?.component?.className?.let { Class.forName(it) }
    }

    /**
     * The user is written straight into AuthManager, with no sign-in screen involved.
     */
    private fun signInWithABoundPhone() = AuthManager.instance.setUserInfo(Gson().fromJson(
        "{\"uid\":\"u1001\",\"userId\":\"1001\",\"phone\":\"13800000001\",\"bindStatus\":0}", UserInfo::class.java))

    @Test
    fun firstStartAsksForConsent() {
        // Clearing consent makes the splash show PrivateProtocolDialogFragment at once.
        ConfigManager.instance.privateProtocol = false
        val splash = launch()
        val dialog = splash.supportFragmentManager.findFragmentByTag("PrivateProtocolDialogFragment")!!
        assertTrue(dialog.isVisible)
        // No audit request reaches the server while consent is pending.
        assertNull(server.backend.auditRequests().firstOrNull())

        dialog.requireView().findViewById<View>(R.id.agreeBtn)!!.performClick()
        // Agreeing stores consent in ConfigManager.
        assertTrue(ConfigManager.instance.privateProtocol)
        // Consent given: the splash goes on, to the sign-in
        assertEquals(TVLoginActivity::class.java, nextScreen(splash))
    }

    @Test
    fun exitWithoutConsentCloses() {
        ConfigManager.instance.privateProtocol = false
        val splash = launch()
        val dialog = splash.supportFragmentManager.findFragmentByTag("PrivateProtocolDialogFragment")!!
        dialog.requireView().findViewById<View>(R.id.exitBtn)!!.performClick()
        // Exiting leaves consent false and finishes the splash.
        assertFalse(ConfigManager.instance.privateProtocol)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedInUserWithABoundPhoneGoesHome() {
        ConfigManager.instance.privateProtocol = true
        signInWithABoundPhone()
        val splash = launch()
        // With consent and a bound user, the splash goes home.
        assertEquals(HomePoemActivity::class.java, nextScreen(splash))
        // The audit switch was asked for this channel
        assertEquals("huaweitv", server.backend.auditRequests().first()["appId"])
    }

    @Test
    fun backDuringThePictureOpensNothingAfterIt() {
        ConfigManager.instance.privateProtocol = true
        signInWithABoundPhone()
        val splash = launch()
        // Back before the 3 s picture ends finishes the splash, and no later start follows.
        splash.onBackPressed()
        assertTrue(splash.isFinishing)
        // The picture's 3 s and the audit answer pass, and nothing is opened
        assertNull(nextScreen(splash))
    }

    @Test
    fun unreachableServerShowsTheNetworkErrorAndRetryGoesOn() {
        ConfigManager.instance.privateProtocol = true
        // The working address is kept so it can be restored before the retry.
        val live = System.getProperty("maodou.server")
        // A host in the reserved .invalid domain never resolves, so the request fails.
        System.setProperty("maodou.server", "unreachable.invalid:80")
        val splash = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A lambda, so each call looks the view up again; it may not exist until the error is
        // shown.
        val reload = { splash.findViewById<View>(SoundResources.Id.netWorkReload) }
        idleUntil { reload()?.isShown == true }
        assertNotNull(reload())
        // No screen is started while the error is shown.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // Restoring the working address lets the retried request reach the local server.
        System.setProperty("maodou.server", live)
        reload()!!.performClick()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // With consent but no signed-in user, the retry leads to sign-in.
        assertEquals(TVLoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
