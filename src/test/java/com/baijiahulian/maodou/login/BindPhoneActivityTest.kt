/*
 * Exercises the phone-binding screens against the local server, opening them through ARouter with
 * is_first set to false and an optional phone extra. Clicks go through press, which waits past the
 * half-second click guard. Toasts are read from the prompt text of the latest toast. The test
 * object registers on EventBus before each test and unregisters after, so bindEvents holds only
 * that test's BindPhoneSuccess events. The main test goes from an empty number to a sent code,
 * then a wrong code, then the right one. It checks the local user, the server's account record and
 * the next screen.
 */
package com.baijiahulian.maodou.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.backendCall
import testutil.idleUntil
import testutil.signIn
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class BindPhoneActivityTest {


    @get:Rule
    val local = LocalServerRule()
    private val server get() = local.server
    /**
     * Filled by onBindPhoneSuccess; the tests expect exactly one event for a successful bind and
     * none for a skip.
     */
    private val bindEvents = mutableListOf<BindPhoneSuccess>()

    @Subscribe
    fun onBindPhoneSuccess(event: BindPhoneSuccess) {
        bindEvents += event
    }

    @Before
    fun setUp() {
        // This login does not force the bind, so Skip shows
        ConfigManager.instance.whether_phone = 0
        // Registers after the config is set. Unregistering in tearDown keeps the process-wide bus
        // from delivering to this instance after the test.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun bindsThePhoneWithTheCodeItWasSent() {
        // The seeded user 1002 has no bound phone and no nickname yet
        signIn("13800000002")
        // Resolved from the route table before the screen opens, so the last check compares
        // against whatever class the route names.
        val selectLevel = destinationOf("/ui/SelectLevelActivity")
        val screen = openByRoute("/login/BindPhoneActivity") as BindPhoneActivity
        val phone = "13912345678"

        // An empty number is refused before anything is sent
        press(screen.findViewById(R.id.getVerificationCodeCountdown))
        assertEquals(screen.getString(R.string.input_right_phone_number), lastToast())
        // No code on the server for the number shows that the empty number never reached it.
        assertNull(server.backend.phone.lastCode(phone))

        screen.findViewById<EditText>(R.id.inputPhoneNumberEditText).setText(phone)
        press(screen.findViewById(R.id.getVerificationCodeCountdown))
        // Waits until the button is disabled and then reads the sent code with !!, so the code
        // must be on the server by the time the button turns off.
        idleUntil { !screen.findViewById<View>(R.id.getVerificationCodeCountdown).isEnabled }
        val code = server.backend.phone.lastCode(phone)!!
        assertFalse(screen.findViewById<View>(R.id.getVerificationCodeCountdown).isEnabled)

        // A wrong code is refused with the server's message
        val wrong = if (code == "000000") "111111" else "000000"
        screen.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(wrong)
        press(screen.findViewById(R.id.bindPhoneNumberFinish))
        // The toast text comes from the server's reply, so it can only be checked after waiting.
        idleUntil { lastToast() == "验证码错误" }
        assertEquals("验证码错误", lastToast())
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(code)
        press(screen.findViewById(R.id.bindPhoneNumberFinish))
        idleUntil { screen.isFinishing }
        // The local user record must carry the new phone once the screen finishes.
        assertEquals(phone, AuthManager.instance.userInfo2!!.phone)
        assertEquals(1, bindEvents.size)
        // Asks the local server directly, so the bind was stored there and not only in the app.
        val account = backendCall("GET", "/api/feihua/v1/user/info")["data"].asJsonObject
        assertEquals(phone, account["phone"].asString)
        assertEquals(0, account["bindStatus"].asInt)
        // No nickname yet: on to choosing the level
        assertEquals(selectLevel, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun skipLeavesWithoutBinding() {
        // The seeded user 1001, with a nickname; outside appType 2 the code goes nowhere after it
        signIn("13800000001")
        val screen = openByRoute("/login/BindPhoneActivity") as BindPhoneActivity
        val skip = screen.findViewById<TextView>(R.id.bindSkipButton)
        // Visible because setUp set whether_phone to 0.
        assertEquals(View.VISIBLE, skip.visibility)

        press(skip)
        // Checked straight after the click, so Skip finishes the screen within the click.
        assertTrue(screen.isFinishing)
        // No activity is started and no bind event is posted.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertTrue(bindEvents.isEmpty())
    }

    @Test
    fun speakerBindingStartsWithTheNumberItWasGiven() {
        signIn("13800000002")
        // The phone extra must pre-fill the number field.
        val screen = openByRoute("/login/PoemBindPhoneActivity", "13700000007")
        assertTrue(screen is PoemBindPhoneActivity)
        assertEquals("13700000007", screen.findViewById<EditText>(R.id.inputPhoneNumberEditText).text.toString())

        press(screen.findViewById(R.id.getVerificationCodeCountdown))
        // Waits on the server having a code for the number, then types that code.
        idleUntil { server.backend.phone.lastCode("13700000007") != null }
        screen.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(server.backend.phone.lastCode("13700000007"))
        press(screen.findViewById(R.id.bindPhoneNumberFinish))
        idleUntil { screen.isFinishing }
        assertEquals("13700000007", AuthManager.instance.userInfo2!!.phone)
        assertEquals(1, bindEvents.size)
    }

    /** Goes to [path] the way the app's screens do (with the number [phone], if any), and opens what ARouter started */
    private fun openByRoute(path: String, phone: String? = null): Activity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every route is given is_first set to false; phone is added only when a number is passed.
        val postcard = ARouter.getInstance().build(path).withBoolean("is_first", false)
        phone?.let { postcard.withString("phone", it) }
        postcard.navigation(from)
        var started: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /** A click as a person makes it: not within the half second in which the app drops a second click on the same button */
    private fun press(button: View) {
        // 550 ms is just over the half second, so two presses in a row are both counted.
        Thread.sleep(550)
        button.performClick()
    }

    private fun lastToast() =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.ixtavan.ei.common.res.R.id.tv_prompt)?.text?.toString()

    /** The screen the app's route table gives [path] */
    private fun destinationOf(path: String): String =
        ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }.destination.name
}
