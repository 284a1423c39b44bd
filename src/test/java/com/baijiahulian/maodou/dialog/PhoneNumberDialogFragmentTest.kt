/*
 * Drives the change-phone dialog through sending a code and binding a new number against the local
 * server. After signing in as the seeded user, the test finds the current phone shown masked in
 * the middle. It enters a new phone, requests a code, waits until the countdown button is
 * disabled, reads the code the server last issued for that phone and submits it. It then checks
 * that the callback ran once, that the cached and server user info both carry the new phone, and
 * that the dialog has removed itself.
 */
package com.baijiahulian.maodou.dialog

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.backendCall
import testutil.idleUntil
import testutil.signIn
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class PhoneNumberDialogFragmentTest {

    @get:Rule
    val local = LocalServerRule()
    /**
     * This is a getter, so each use reads the rule's server as it stands while the test runs.
     */
    private val server get() = local.server

    @Test
    fun changesTheBoundPhoneWithTheCodeItWasSent() {
        // The seeded user 1001, whose phone is bound
        signIn("13800000001")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var bound = 0
        val dialog = PhoneNumberDialogFragment()
        dialog.setBindCallBack(object : PhoneNumberDialogFragment.BindCallBack {
            override fun onSuccess() {
                bound++
            }
        })
        dialog.show(host.supportFragmentManager, PhoneNumberDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        assertEquals(host.getString(R.string.change_phone_number), view.findViewById<TextView>(ViewIds.phoneNumberTitle).text.toString())
        assertEquals(host.getString(R.string.current_phone_number, "138xxxx0001"),
            view.findViewById<TextView>(ViewIds.changePhoneNumber).text.toString())

        val phone = "13698765432"
        view.findViewById<EditText>(ViewIds.phoneNumberEditText).setText(phone)
        view.findViewById<View>(ViewIds.verificationCodeCountdown).performClick()
        // Waiting until the countdown button is disabled means the code request has gone out, so
        // the next line can read the issued code from the server.
        idleUntil { !view.findViewById<View>(ViewIds.verificationCodeCountdown).isEnabled }
        view.findViewById<EditText>(ViewIds.verificationCodeEditText).setText(server.backend.phone.lastCode(phone))
        view.findViewById<View>(ViewIds.phoneNumberFinish).performClick()
        idleUntil { bound == 1 }

        assertEquals(1, bound)
        assertEquals(phone, AuthManager.instance.userInfo2!!.phone)
        assertEquals(phone, backendCall("GET", "/api/feihua/v1/user/info")["data"].asJsonObject["phone"].asString)
        // The dialog's dismissal may still be pending, so the looper is idled before looking the
        // fragment up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.supportFragmentManager.findFragmentByTag(PhoneNumberDialogFragment.TAG))
    }
}
