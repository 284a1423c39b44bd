/*
 * Tests the TV QR sign-in screen against the local server's backend. Each test builds
 * TVLoginActivity and decodes the QR bitmap it shows into a URL with path /tv-login and a uuid
 * parameter. It then acts on that uuid, either through backendCall (scan, confirm, state) or
 * through server.backend.login.expire. nextPoll advances the main looper by the screen's poll
 * interval so the screen asks the server again. The tests then check the tip text, the stored
 * token and user, the started home screen, or a replacement uuid.
 */
package com.baijiahulian.maodou.ui

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import com.google.gson.Gson
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.backendCall
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil
import java.time.Duration
import testutil.readQrCode
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class TVLoginActivityTest {


    @get:Rule
    val local = LocalServerRule()
    /**
     * A getter, so each use reads the rule's current server.
     */
    private val server get() = local.server

    @Test
    fun showsTheQrCodeOfANewSignIn() {
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val page = HttpUrl.parse(shownQrCode(activity))!!
        assertEquals("/tv-login", page.encodedPath())
        // The uuid must be non-empty; later tests pass it back to the backend.
        assertTrue(page.queryParameter("uuid")!!.isNotEmpty())
        assertEquals(activity.getString(R.string.tv_login_tips_scan), tips(activity))
    }

    @Test
    fun pollsTheStateOfTheCode() {
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val uuid = HttpUrl.parse(shownQrCode(activity))!!.queryParameter("uuid")!!
        // Code "0" means the backend accepted a scan of this uuid; the screen learns of it when it
        // next polls.
        assertEquals("0", backendCall("POST", "/api/feihua/v1/login/tv/scan", "uuid" to uuid)["code"].asString)

        nextPoll()
        // The new tip appears only after the poll's response is handled, so idle until it shows.
        idleUntil { tips(activity) == activity.getString(R.string.tv_login_tips_scanned) }
        assertEquals(activity.getString(R.string.tv_login_tips_scanned), tips(activity))
    }

    @Test
    fun confirmedSignInStoresTheTokenAndGoesHome() {
        // The home class is resolved from the route table before the screen starts, so the assert
        // below follows the route rather than a fixed class.
        val home = destinationOf("/home/HomePoemActivity")
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val uuid = HttpUrl.parse(shownQrCode(activity))!!.queryParameter("uuid")!!
        // The seeded user, whose phone is bound
        assertEquals("0", backendCall("POST", "/api/feihua/v1/login/tv/confirm", "uuid" to uuid, "phone" to "13800000001")["code"].asString)
        // The token the backend issued is read back, so it can be compared with what the app
        // stored.
        val token = backendCall("GET", "/api/feihua/v1/login/tv/state", "uuid" to uuid)["data"].asJsonObject["token"].asString

        nextPoll()
        // Both conditions are awaited: the screen stores the sign-in, finishes and starts the next
        // screen.
        idleUntil { activity.isFinishing && shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(token, AuthManager.instance.getToken())
        // The seeded user for this phone has user id 1001 and tag regular.
        assertEquals("1001", AuthManager.instance.getUserId())
        assertEquals("regular", ConfigManager.instance.userTag)
        // nextStartedActivity, unlike peekNextStartedActivity, removes the intent from the
        // shadow's queue.
        assertEquals(home, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun expiredCodeIsReplaced() {
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val first = shownQrCode(activity)
        // Expiring the uuid on the server makes the next poll see an expired code.
        server.backend.login.expire(HttpUrl.parse(first)!!.queryParameter("uuid"))

        nextPoll()
        // Passing the first content as other waits until a different code is drawn.
        val second = shownQrCode(activity, other = first)
        assertNotEquals(HttpUrl.parse(first)!!.queryParameter("uuid"), HttpUrl.parse(second)!!.queryParameter("uuid"))
        assertEquals(activity.getString(R.string.tv_login_tips_scan), tips(activity))
    }

    @Test
    fun showsANewCodeAfterTheSessionEnded() {
        // A user whose session the server no longer knows is signed out, as ApiTransformer does
        AuthManager.instance.setUserInfo(Gson().fromJson("{\"uid\":\"u1\",\"userId\":\"1001\"}", UserInfo::class.java))
        AuthManager.instance.setToken("expired-token")
        AuthManager.instance.logout()

        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        assertTrue(HttpUrl.parse(shownQrCode(activity))!!.queryParameter("uuid")!!.isNotEmpty())
    }

    /** What the QR code on the screen says, read as a phone reads it, once one other than [other] is shown */
    private fun shownQrCode(activity: TVLoginActivity, other: String? = null): String {
        // Held outside the lambda so the last read survives the wait.
        var content: String? = null
        idleUntil {
            content = readQrCode(activity)
            // False while nothing is readable or the previous code is still shown, so the wait
            // continues.
            content != null && content != other
        }
        return content!!
    }

    /**
     * Returns null while the image has no bitmap drawable. The call on the bitmap resolves to
     * testutil's readQrCode, since this overload takes an activity.
     */
    private fun readQrCode(activity: TVLoginActivity): String? =
        (activity.findViewById<ImageView>(R.id.tvLoginQrImage).drawable as? BitmapDrawable)?.bitmap?.let { readQrCode(it) }

    private fun tips(activity: TVLoginActivity) = activity.findViewById<TextView>(R.id.tvLoginTips).text.toString()

    /** Lets the screen's next question after the code come due */
    private fun nextPoll() {
        // idleFor runs the main looper's tasks that fall due within POLL_INTERVAL_MILLIS, so a
        // poll scheduled that far ahead runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TVLoginActivity.POLL_INTERVAL_MILLIS))
    }

    /** The screen the app's route table gives [path] */
    private fun destinationOf(path: String): String =
        ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }.destination.name
}
