/*
 * Runs the screen that hands a new user from the voice assistant to phone binding, under an
 * Application that gives the package the xiaodu channel. DuerOSMaster records what the app sends
 * it by kind and lets the test answer the phone-permission request. A granted answer leads to
 * PoemBindPhoneActivity with a phone number; a refusal leads to the same screen without one. A
 * BindPhoneSuccess event closes the screen, another channel goes straight home, and the age lookup
 * returns a group for a known token and 401 for an unknown one.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import com.baidu.duer.botsdk.DuerOSMaster
import com.baidu.duer.botsdk.util.RequestBotSdkUtil
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.BindPhoneSuccess
import com.baijiahulian.maodou.login.PoemBindPhoneActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testutil.LocalServerRule
import testutil.idleUntil
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The app on the voice assistant's devices: its package carries Walle's channel "xiaodu" */
class XiaoduApplication : MainApplication() {
    /**
     * sourceDir is pointed at a temporary file before super.onCreate(), so the channel is read
     * from this file, which holds a signing block followed by a 22-byte end record.
     */
    override fun onCreate() {
        val value = "{\"channel\":\"xiaodu\"}".toByteArray()
        // For the 20-byte JSON value, size = 12 + 20 + 24 = 56: pair length (8), id (4), value
        // (20), trailing size (8) and the 16-byte magic, i.e. everything after the leading size
        // field; the buffer adds those 8 bytes for 64 in all.
        val size = 12L + value.size + 24
        // The pair length is 4 + 20 = 24, covering the 4-byte id and the value that follows it.
        val block = ByteBuffer.allocate(size.toInt() + 8).order(ByteOrder.LITTLE_ENDIAN).putLong(size)
            .putLong(4L + value.size).putInt(0x71777777).put(value).putLong(size).put("APK Sig Block 42".toByteArray())
        // The int at offset 16 of the end record is set to 64, the block's length, so the record
        // places the central directory right where the block ends.
        val end = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN).putInt(0x06054b50).putInt(16, block.capacity())
        val apk = File.createTempFile("xiaodu", ".apk").apply { deleteOnExit(); writeBytes(block.array() + end.array()) }
        applicationInfo.sourceDir = apk.path
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = XiaoduApplication::class)
class LoginPoemTransferActivityTest {

    @get:Rule
    val local = LocalServerRule()
    /**
     * One instance serves every test, so message counts are taken relative to what it has already
     * received.
     */
    private val master = DuerOSMaster.getInstance()

    @Test
    fun grantedPhoneGoesToBindingWithTheSpeakersNumber() {
        // The app's start registered the bot with the assistant
        idleUntil { master.botId() == MainApplication.BOT_ID }
        assertEquals("YOUR_BOT_ID 古诗课堂", master.received("register").last())

        // Counts earlier link messages so that only the one sent by this screen's setup is
        // checked.
        val links = master.received("link").size
        val screen = Robolectric.buildActivity(LoginPoemTransferActivity::class.java).setup().get()
        assertEquals(links + 1, master.received("link").size)
        assertTrue(master.received("link").last().contains("AskForPermissionsConsentRequired"))
        // Grants the pending permission request with a token; the screen then starts binding with
        // the speaker's number.
        master.answerPermission("SUCCESS", "xd-token-7f3a")
        val next = started(screen)
        assertEquals(PoemBindPhoneActivity::class.java.name, next.component!!.className)
        assertEquals("13900000007", next.getStringExtra("phone"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun refusedPhoneGoesToBindingByHand() {
        // Waits for any bot id only, since this test does not check registration.
        idleUntil { master.botId() != null }
        val screen = Robolectric.buildActivity(LoginPoemTransferActivity::class.java).setup().get()
        master.answerPermission("FAILURE", "")
        val next = started(screen)
        assertEquals(PoemBindPhoneActivity::class.java.name, next.component!!.className)
        assertNull(next.getStringExtra("phone"))
    }

    @Test
    fun closesWhenThePhoneIsBoundElsewhere() {
        val screen = Robolectric.buildActivity(LoginPoemTransferActivity::class.java).setup().get()
        // The screen is finishing right after the post, with no idling, so the event is handled on
        // the posting thread.
        EventBus.getDefault().post(BindPhoneSuccess())
        assertTrue(screen.isFinishing)
    }

    @Test
    @Config(application = MainApplication::class)
    fun otherChannelsGoHome() {
        // The method's @Config replaces XiaoduApplication with MainApplication, so no channel file
        // is set up and the screen goes home.
        val screen = Robolectric.buildActivity(LoginPoemTransferActivity::class.java).setup().get()
        assertEquals(HomePoemActivity::class.java.name, started(screen).component!!.className)
    }

    @Test
    fun ageComesFromTheAssistantsServer() {
        // The token is the one granted in the first test; it maps to group 3-6 with status 0,
        // while an unknown token gets 401.
        val age = RequestBotSdkUtil.requestUserAgeInfo("xd-token-7f3a", "bot-token")
        assertEquals(0, age.status)
        assertEquals("3-6", age.data.ageGroup)
        assertEquals(401, RequestBotSdkUtil.requestUserAgeInfo("unknown", "bot-token").status)
    }

    /**
     * Waits until the screen has started an activity, then takes it off the queue, so each call
     * consumes one started intent.
     */
    private fun started(screen: Activity) =
        shadowOf(screen).let { s -> idleUntil { s.peekNextStartedActivity() != null }; s.nextStartedActivity }
}
