/*
 * Checks the two number-gate dialogs the same way. Each gate is shown in its own FragmentActivity,
 * the digits it asks for are read back from its question text, and the matching numbered buttons
 * are tapped. The right digits must start ProfileActivity and dismiss the gate. A wrong first
 * digit must start nothing and leave the dialog showing. The helpers are used in the order show,
 * question, tap, because question and tap read the view that exists only after show idles the
 * looper.
 */
package com.baijiahulian.maodou.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.isFastDoubleClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerificationDialogFragmentTest {

    /**
     * Character i of this string stands for digit i+1, so question maps each character through
     * indexOf plus one; the third character gives 3.
     */
    private val numerals = "壹贰叁肆伍陆柒捌玖"
    /**
     * Listed in the same order as numerals, so buttons[d - 1] is the button for digit d.
     */
    private val buttons = listOf(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9)

    @Test
    fun rightDigitsOpenTheProfile() {
        for (gate in listOf(VerificationDialogFragment.newInstance(), VerificationPoemDialogFragment())) {
            val host = show(gate)
            question(gate).forEach { tap(gate, it) }
            assertEquals(ProfileActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(gate.isAdded)
        }
    }

    @Test
    fun wrongDigitsDoNotOpenIt() {
        for (gate in listOf(VerificationDialogFragment.newInstance(), VerificationPoemDialogFragment())) {
            val host = show(gate)
            val question = question(gate)
            // A digit the question does not have, then the question's first two
            val wrong = (1..9).first { it !in question }
            listOf(wrong, question[0], question[1]).forEach { tap(gate, it) }
            assertNull(shadowOf(host).nextStartedActivity)
            assertTrue(gate.dialog!!.isShowing)
        }
    }

    private fun show(gate: DialogFragment): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        gate.show(host.supportFragmentManager, "gate")
        shadowOf(Looper.getMainLooper()).idle()
        // Taps on the same button within half a second count once: start from no last tap
        isFastDoubleClick(View(host), 0)
        return host
    }

    /** The digits the gate asks for, read from its capital numerals */
    private fun question(gate: DialogFragment): List<Int> =
            gate.requireView().findViewById<TextView>(R.id.questionTextView).text.map { numerals.indexOf(it) + 1 }

    private fun tap(gate: DialogFragment, digit: Int) {
        // digit must be 1 to 9, because the list is indexed from zero.
        gate.requireView().findViewById<View>(buttons[digit - 1]).performClick()
    }
}
