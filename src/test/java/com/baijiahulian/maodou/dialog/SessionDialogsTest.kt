/*
 * Drives two session dialogs inside a Robolectric host activity. Each test shows a dialog through
 * the host's fragment manager and idles the main looper so the dialog's view exists. It then
 * clicks views in that view and checks the effects. The first test checks that one listener
 * receives both buttons' clicks in order, and that the close image removes the dialog. The second
 * checks that the radio buttons read and rewrite the shared ConfigManager setting.
 */
package com.baijiahulian.maodou.dialog

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionDialogsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets a fresh host
     * activity and fragment manager.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun stayAfterClassPassesLeaveAndThinkOnAndCloses() {
        val clicks = mutableListOf<String>()
        val dialog = StayAfterClassDialogFragment()
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) { clicks += "leave" }
            override fun onRightClick(v: View?) { clicks += "think" }
        }
        dialog.show(host.supportFragmentManager, StayAfterClassDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        dialog.requireView().findViewById<View>(R.id.leaveBtn).performClick()
        // Keeps the second click more than half a second after the first, outside the window in
        // which the app's click guard can drop a quick second click.
        Thread.sleep(600)
        dialog.requireView().findViewById<View>(R.id.thinkBtn).performClick()
        assertEquals(listOf("leave", "think"), clicks)
        dialog.requireView().findViewById<View>(R.id.closeImageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun recordTimesShowTheSettingAndKeepEachChoice() {
        // Sets a known starting value. Its first field, 5, should leave timeSingleFive checked.
        // The two clicks should replace only the third and fourth fields (8 to 20, then 5 to 12),
        // which gives 5_3_20_12.
        ConfigManager.getInstance().recordDuringTime = "5_3_8_5"
        val dialog = SetRecordTimeDialog()
        dialog.show(host.supportFragmentManager, "SetRecordTimeDialog")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        assertEquals(true, view.findViewById<RadioButton>(R.id.timeSingleFive).isChecked)
        view.findViewById<RadioButton>(R.id.timeDoubleTwenty).performClick()
        view.findViewById<RadioButton>(R.id.timeReciteTwelve).performClick()
        assertEquals("5_3_20_12", ConfigManager.getInstance().recordDuringTime)
    }
}
