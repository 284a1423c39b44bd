/*
 * Checks that a request answered as an unknown session signs the user out. It plants a user and
 * token in AuthManager and makes an AuditRepo call against a freshly started LocalServer. It then
 * checks three things: the token went out in the utoken header, AuthManager no longer reports a
 * login, and a toast with the expiry message is shown.
 */
package com.ixtavan.ei.common.http

import android.provider.Settings
import android.widget.TextView
import com.baijiahulian.maodou.data.repo.AuditRepo
import com.google.gson.Gson
import com.ixtavan.ei.common.res.R
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {

    @Test
    fun expiredSessionLogsOut() {
        val server = LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Gives the device a fixed ANDROID_ID for this test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
        // A signed-in user whose session the server no longer knows
        AuthManager.instance.setUserInfo(Gson().fromJson("{\"uid\":\"u1\",\"userId\":\"1001\"}", UserInfo::class.java))
        AuthManager.instance.setToken("expired-token")
        assertTrue(AuthManager.instance.isLoggedIn())

        // The call's own outcome is not checked; the test only waits up to 10 s for it to end
        // before reading the session state.
        AuditRepo.instance.getAuditInfo("TV-1").test().awaitDone(10, TimeUnit.SECONDS)
        assertEquals("expired-token", server.takeRequest().getHeader("utoken"))
        // Once the server has refused the token, the user is logged out.
        assertFalse(AuthManager.instance.isLoggedIn())
        assertEquals("登录已过期，请重新登录",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_prompt)!!.text.toString())
        server.stop()
    }
}
