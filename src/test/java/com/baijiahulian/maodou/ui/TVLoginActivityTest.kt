package com.baijiahulian.maodou.ui

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixtavan.ei.common.http.SignUtils
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import localserver.LocalServer
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TVLoginActivityTest {

    /** Stands in for a route's screen where this build has no route table for its group yet */
    class RouteTarget : Activity()

    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        server = LocalServer.start()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
    }

    @After
    fun tearDown() {
        // AuthManager outlives the test's application: sign the account out again
        AuthManager.instance.setToken("")
        AuthManager.instance.setUserInfo(null)
        server.stop()
    }

    @Test
    fun showsTheQrCodeOfANewSignIn() {
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val page = HttpUrl.parse(shownQrCode(activity))!!
        assertEquals("/tv-login", page.encodedPath())
        assertTrue(page.queryParameter("uuid")!!.isNotEmpty())
        assertEquals(activity.getString(R.string.tv_login_tips_scan), tips(activity))
    }

    @Test
    fun pollsTheStateOfTheCode() {
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val uuid = HttpUrl.parse(shownQrCode(activity))!!.queryParameter("uuid")!!
        assertEquals("0", backendCall("/api/feihua/v1/login/tv/scan", "uuid" to uuid)["code"].asString)

        nextPoll()
        idleUntil { tips(activity) == activity.getString(R.string.tv_login_tips_scanned) }
        assertEquals(activity.getString(R.string.tv_login_tips_scanned), tips(activity))
    }

    @Test
    fun confirmedSignInStoresTheTokenAndGoesHome() {
        val home = destinationOf("/home/HomePoemActivity")
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val uuid = HttpUrl.parse(shownQrCode(activity))!!.queryParameter("uuid")!!
        // The seeded user, whose phone is bound
        assertEquals("0", backendCall("/api/feihua/v1/login/tv/confirm", "uuid" to uuid, "phone" to "13800000001")["code"].asString)
        val token = backendCall("/api/feihua/v1/login/tv/state", "uuid" to uuid)["data"].asJsonObject["token"].asString

        nextPoll()
        idleUntil { activity.isFinishing && shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(token, AuthManager.instance.getToken())
        assertEquals("1001", AuthManager.instance.getUserId())
        assertEquals("regular", ConfigManager.instance.userTag)
        assertEquals(home, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun expiredCodeIsReplaced() {
        val activity = Robolectric.buildActivity(TVLoginActivity::class.java).setup().get()
        val first = shownQrCode(activity)
        server.backend.login.expire(HttpUrl.parse(first)!!.queryParameter("uuid"))

        nextPoll()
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
        var content: String? = null
        idleUntil {
            content = readQrCode(activity)
            content != null && content != other
        }
        return content!!
    }

    private fun readQrCode(activity: TVLoginActivity): String? {
        val bitmap = (activity.findViewById<ImageView>(R.id.tvLoginQrImage).drawable as? BitmapDrawable)?.bitmap ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    private fun tips(activity: TVLoginActivity) = activity.findViewById<TextView>(R.id.tvLoginTips).text.toString()

    /** Lets the screen's next question after the code come due */
    private fun nextPoll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TVLoginActivity.POLL_INTERVAL_MILLIS))
    }

    /** A call to the backend from outside the TV (the phone app, or the test), signed as the apps sign */
    private fun backendCall(path: String, vararg fields: Pair<String, String>): JsonObject {
        val params = mapOf(*fields)
        val url = "http://" + System.getProperty("maodou.server") + path
        val request = if (path.endsWith("/state")) {
            val query = HttpUrl.parse(url)!!.newBuilder()
            params.forEach { (name, value) -> query.addQueryParameter(name, value) }
            Request.Builder().url(query.addQueryParameter("sign", SignUtils.sign(params)).build()).build()
        } else {
            val form = FormBody.Builder()
            params.forEach { (name, value) -> form.add(name, value) }
            Request.Builder().url(url).post(form.add("sign", SignUtils.sign(params)).build()).build()
        }
        OkHttpClient().newCall(request).execute().use {
            return JsonParser.parseString(it.body()!!.string()).asJsonObject
        }
    }

    /** The screen the app's route table gives [path] (a placeholder while this build has no table for its group) */
    private fun destinationOf(path: String): String {
        val postcard = ARouter.getInstance().build(path)
        try {
            LogisticsCenter.completion(postcard)
        } catch (e: NoRouteFoundException) {
            ARouter.getInstance().addRouteGroup {
                it[path] = RouteMeta.build(RouteType.ACTIVITY, RouteTarget::class.java, path.lowercase(), postcard.group, null, -1, Int.MIN_VALUE)
            }
            LogisticsCenter.completion(postcard)
        }
        return postcard.destination.name
    }
}
