/*
 * Shows the delete-account dialog over a bare activity and checks its button texts, its initial
 * focus and the answers its listener gets. The listener records the boolean from each click.
 * Clicking cancel and then confirm must therefore give false and then true, in that order.
 */
package com.baijiahulian.maodou.dialog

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
class DeleteAccountDialogTest {

    @Test
    fun opensWithItsButtonsAndTheyCallTheListener() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The answers are collected in click order, so the final list shows which value each
        // button sent.
        val answers = mutableListOf<Boolean>()
        val dialog = DeleteAccountDialog()
        dialog.setOnClickListener(object : DeleteAccountDialog.DeleteAccountClickListener {
            override fun onClick(ok: Boolean) {
                answers += ok
            }
        })
        dialog.show(host.supportFragmentManager, "DeleteAccountDialog")
        // Idling runs the pending show transaction, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        assertEquals(host.getString(R.string.delete_account_cancel), view.findViewById<TextView>(ViewIds.cancel).text.toString())
        assertEquals(host.getString(R.string.delete_account_confirm), view.findViewById<TextView>(ViewIds.confirm).text.toString())
        // Confirm has the focus first
        assertTrue(view.findViewById<View>(ViewIds.confirm).isFocused)

        view.findViewById<View>(ViewIds.cancel).performClick()
        view.findViewById<View>(ViewIds.confirm).performClick()
        assertEquals(listOf(false, true), answers)
    }
}
