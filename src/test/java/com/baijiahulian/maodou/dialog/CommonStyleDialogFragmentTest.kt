/*
 * Opens the style-driven dialog in two styles and checks the texts, visible buttons, focus and
 * listener calls that each style gives. show builds the fragment from a bundle and attaches a
 * listener that records each button press as a word in clicks. It then shows the dialog and idles
 * the main looper so the view exists. The home exit style uses the left and right buttons and
 * hides the confirm one. The login auth failure style shows the passed content and hides the left
 * button.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonStyleDialogFragmentTest {

    /**
     * The list is shared by both dialogs shown in the test, so the final assertion covers the
     * clicks from both styles in order.
     */
    private val clicks = mutableListOf<String>()

    private fun show(host: AppCompatActivity, args: Bundle): View {
        val dialog = CommonStyleDialogFragment().apply { arguments = args }
        dialog.setBtnOnClickListener(object : BtnOnClickListener {
            override fun onLeftClick(v: View?) { clicks += "left" }
            override fun onRightClick(v: View?) { clicks += "right" }
            override fun onMiddleClick(v: View?) { clicks += "middle" }
        })
        dialog.show(host.supportFragmentManager, "CommonStyleDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun styleShowsItsTextsAndItsButtonsCallTheListener() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        val exit = show(host, Bundle().apply { putString(CommonStyleDialogFragment.STYLE, CommonStyleDialogFragment.home_exit_dialog) })
        assertEquals(host.getString(R.string.common_tip), exit.text(ViewIds.titleTextView))
        assertEquals(host.getString(R.string.exit_app), exit.text(ViewIds.contentTextView))
        assertEquals(host.getString(R.string.exit), exit.text(ViewIds.leftBtn))
        assertEquals(host.getString(R.string.common_think_again), exit.text(ViewIds.rightBtn))
        assertEquals(View.GONE, exit.findViewById<View>(ViewIds.confirmBtn).visibility)
        assertTrue(exit.findViewById<View>(ViewIds.rightBtn).isFocused)
        exit.findViewById<View>(ViewIds.leftBtn).performClick()
        exit.findViewById<View>(ViewIds.rightBtn).performClick()

        val authFail = show(host, Bundle().apply {
            putString(CommonStyleDialogFragment.STYLE, CommonStyleDialogFragment.newtv_loginauth_fail_dialog)
            putString(CommonStyleDialogFragment.common_dialog_content, "设备认证失败(1002)")
        })
        assertEquals("设备认证失败(1002)", authFail.text(ViewIds.contentTextView))
        assertEquals(host.getString(R.string.exit), authFail.text(ViewIds.confirmBtn))
        assertEquals(View.GONE, authFail.findViewById<View>(ViewIds.leftBtn).visibility)
        // The confirm button reports through onMiddleClick, which supplies the third word in the
        // expected list.
        authFail.findViewById<View>(ViewIds.confirmBtn).performClick()

        assertEquals(listOf("left", "right", "middle"), clicks)
    }
}
