package com.baijiahulian.maodou.radio

import android.app.Activity
import android.app.Service
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioTrack
import android.provider.Settings
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.dialog.CheckPushDialog
import com.baijiahulian.maodou.radio.manager.RadioManager
import com.baijiahulian.maodou.radio.poem.RadioPoemActivity
import com.baijiahulian.maodou.radio.poem.RadioPoemService
import com.baijiahulian.maodou.radio.ui.RadioActivity
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.ui.RadioService
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.RadioTransferPoemActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer
import testutil.LocalServerRule
import testutil.playUntil
import testutil.signIn
import java.time.Duration

/**
 * The device's audio output, which has played none of an item while the item loads: Robolectric's counts
 * all it is given as played, so an item ended, and the next began, as soon as it had loaded, at any step
 * of a test. With this one the player counts the item out on the clock once all is written (ten seconds)
 */
@Implements(AudioTrack::class)
class ShadowUnplayedAudio : ShadowAudioTrack() {
    @Implementation
    override fun getPlaybackHeadPosition() = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnplayedAudio::class])
class RadioTest {

    @get:Rule
    val local = LocalServerRule()

    private val app = RuntimeEnvironment.getApplication()
    private val services = mutableListOf<ServiceController<out Service>>()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** The radio's cover spins endlessly: its frames come as the clock moves on, not at each idle */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Closes the screens and services, which are subscribed to the process's event bus */
    @After
    fun stopServices() {
        screens.forEach { it.pause().stop().destroy() }
        services.forEach { it.destroy() }
    }

    /** Opens a radio screen by its route, as the transfer screen does */
    private fun <T : Activity> open(path: String, cls: Class<T>): T {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build(path).navigation(from)
        var started: Intent? = null
        playUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        assertEquals(cls.name, started!!.component!!.className)
        return Robolectric.buildActivity(cls, started).setup().also { screens.add(it) }.get()
    }

    /** Runs the service the screen started, with the intent it started it with, as Android does */
    private fun <T : Service> runStartedService(cls: Class<T>): T {
        var started: Intent? = null
        playUntil { shadowOf(app).nextStartedService?.also { started = it } != null }
        assertEquals(cls.name, started!!.component!!.className)
        return Robolectric.buildService(cls, started).create().startCommand(0, 1).also { services.add(it) }.get()
    }

    /** Signs [phone] in with the poem radio's app type (as the TV sign-in keeps it) and opens the poem radio */
    private fun openPoemRadio(phone: String): Pair<RadioPoemActivity, RadioPoemService> {
        signIn(phone)
        AuthManager.instance.setAppType(2)
        RadioPoemService.currentRadioPosition = 0
        return open("/radio/ui/RadioPoemActivity", RadioPoemActivity::class.java) to runStartedService(RadioPoemService::class.java)
    }

    @Test
    fun poemRadioPlaysWithNotificationControlsAndReopensFromIt() {
        val (radio, service) = openPoemRadio("13800000001")
        playUntil { service.isPlaying() && radio.findViewById<TextView>(R.id.radioTitle).text == "静夜思" }
        assertTrue(service.isPlaying())
        assertEquals("静夜思", radio.findViewById<TextView>(R.id.radioTitle).text)

        // OK on the remote pauses and plays again
        val ok = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)
        Thread.sleep(500)
        radio.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, ok)
        playUntil { !service.isPlaying() }
        assertFalse(service.isPlaying())
        Thread.sleep(500)
        radio.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, ok)
        playUntil { service.isPlaying() }
        assertTrue(service.isPlaying())

        // The notification's buttons reach the service
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("静夜思", notification.extras.getString("android.title"))
        app.sendBroadcast(Intent("action_next"))
        settle()
        assertEquals(1, RadioPoemService.currentRadioPosition)
        progressTicksInTwoSeconds().let { assertTrue("$it ticks", it in 4..5) }
        app.sendBroadcast(Intent("action_start"))
        playUntil { !service.isPlaying() }
        assertFalse(service.isPlaying())
        app.sendBroadcast(Intent("action_last"))
        playUntil { RadioPoemService.currentRadioPosition == 0 && service.isPlaying() }
        assertEquals(0, RadioPoemService.currentRadioPosition)

        // Tapping it opens the poem radio again through the transfer screen
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(RadioTransferPoemActivity::class.java.name, tap.component!!.className)
        val transfer = Robolectric.buildActivity(RadioTransferPoemActivity::class.java, tap).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(transfer.isFinishing)
        assertEquals(RadioPoemActivity::class.java.name, shadowOf(transfer).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutTheRightOnlyFreeItemsPlayAndThePlayModeDecidesWhatComesNext() {
        // No radio right: 静夜思, 咏鹅 and 画 are free, 春晓 is not
        val (radio, service) = openPoemRadio("13800000002")
        val title = { radio.findViewById<TextView>(R.id.radioTitle).text.toString() }
        playUntil { service.isPlaying() && title() == "静夜思" }
        val next = radio.findViewById<View>(R.id.radioNext)
        val mode = radio.findViewById<View>(R.id.playModeBtn)
        click(next)
        playUntil { title() == "咏鹅" }
        assertEquals("咏鹅", title())
        click(mode) // single: next plays the same item again
        click(next)
        assertEquals("咏鹅", title())
        click(mode) // random: next plays another free item, and the mode is kept for the next time
        assertEquals(2, RadioManager.instance.getPlayMode())
        click(next)
        assertNotEquals("咏鹅", title())
        assertTrue(title() in listOf("静夜思", "画"))
    }

    @Test
    fun audioRadioPlaysItsListInRadioServiceForOtherUsers() {
        signIn("13800000001")
        AuthManager.instance.setAppType(1)
        RadioService.currentPosition = 0
        val radio = open("/radio/ui/RadioActivity", RadioActivity::class.java)
        val service = runStartedService(RadioService::class.java)
        val title = { radio.findViewById<TextView>(R.id.radioTitle).text.toString() }
        playUntil { service.isPlaying() && title() == "静夜思" }
        assertTrue(service.isPlaying())
        click(radio.findViewById(R.id.radioNext))
        assertEquals("春晓", title())
        progressTicksInTwoSeconds().let { assertTrue("$it ticks", it in 4..5) }
        click(radio.findViewById(R.id.radioStart))
        assertFalse(service.isPlaying())
        app.sendBroadcast(Intent("action_start"))
        playUntil { service.isPlaying() }
        assertTrue(service.isPlaying())
        val tap = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntents.last()
        assertEquals(RadioTransferActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun whenTheRightCannotBeCheckedThePoemRadioShowsItsEmptyPage() {
        signIn("13800000001")
        AuthManager.instance.setAppType(2)
        System.setProperty("maodou.server", "unreachable.invalid:80")
        val radio = open("/radio/ui/RadioPoemActivity", RadioPoemActivity::class.java)
        val empty = radio.findViewById<View>(R.id.radioEmptyLayout)
        playUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, radio.findViewById<View>(R.id.radio_group).visibility)
    }

    @Test
    fun withNotificationsOffItAsksForThemAndOpensTheirSettings() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val (radio, _) = openPoemRadio("13800000001")
        val fragment = radio.supportFragmentManager.findFragmentById(R.id.radioFragment)!!
        val dialog = fragment.childFragmentManager.findFragmentByTag("CHECK_PUSH_DIALOG") as CheckPushDialog
        click(dialog.requireView().findViewById(R.id.checkPushOk))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(radio).nextStartedActivity.action)
        assertTrue(dialog.isRemoving || dialog.isDetached || !dialog.isAdded)
    }

    private var progressTicks = 0

    @Subscribe
    fun onProgress(event: RadioDuringEvent) {
        progressTicks++
    }

    /** The progress events that the playing service posts in two seconds: one each half second, however often it was started */
    private fun progressTicksInTwoSeconds(): Int {
        progressTicks = 0
        EventBus.getDefault().register(this)
        repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
        EventBus.getDefault().unregister(this)
        return progressTicks
    }

    /** A click on the remote's OK, half a second after the last (the app drops quicker ones), and what it sets off */
    private fun click(view: View) {
        Thread.sleep(500)
        view.performClick()
        settle()
    }

    /** Lets what a control set off finish: the service starts playing on a worker, then on the main thread */
    private fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
