/*
 * Resolves pop-up dialogs through the router by path, checks that each one shows, and checks that
 * three of them lead on to a screen when tapped. show builds the route, applies any extras and
 * casts what navigation returns to a DialogFragment. It then checks the exact class, shows the
 * dialog on the host and idles the main looper. The unlock, transfer introduction and trial unlock
 * pop-ups are each clicked, and the host's next started activity reveals the screen and url each
 * one passes.
 */
package com.baijiahulian.maodou.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.data.vo.CanBuy
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity
import com.baijiahulian.maodou.ui.transfer_introduction.InviteActivity
import com.baijiahulian.tvmaodou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogRoutesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host activity,
     * and every dialog and started activity in that test belongs to it.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun show(path: String, cls: Class<out DialogFragment>, args: Postcard.() -> Unit = {}): DialogFragment {
        val dialog = ARouter.getInstance().build(path).apply(args).navigation(host) as DialogFragment
        assertEquals(cls, dialog.javaClass)
        dialog.show(host.supportFragmentManager, path)
        shadowOf(Looper.getMainLooper()).idle()
        // The path serves as the assertion message, so a failure names the dialog that did not
        // show.
        assertTrue(path, dialog.dialog!!.isShowing)
        return dialog
    }

    @Test
    fun eachPicturePopUpResolvesAndShows() {
        listOf(ImgDialogFragment::class.java, AddClassTeacherDialogFragment::class.java, AppUpgradeDialogFragment::class.java,
            CustomerServiceDialogFragment::class.java, GetCourseTestDialogFragment::class.java, HelpDialogFragment::class.java,
            InviteCourseDialog::class.java, PhoneNumberHasBindDialogFragment::class.java, WeChatNoticeDialogFragment::class.java,
            CouponDialogFragment::class.java
        ).forEach { show("/dialog/${it.simpleName}", it).dismiss() }
    }

    @Test
    fun theUnlockTrialAndInvitationPopUpsLeadOn() {
        val unlock = show("/dialog/UnlockCourseDialogFragment", UnlockCourseDialogFragment::class.java) {
            withString("course_buy_url", "https://h5.example/#/productDetails?id=p301").withString("course_buy_btn", "解锁正式课")
        }
        val button = unlock.requireView().findViewById<TextView>(R.id.sureButton)
        assertEquals("解锁正式课", button.text.toString())
        button.performClick()
        // nextStartedActivity also removes the intent it returns, so each later read sees the
        // activity started after it.
        val pay = shadowOf(host).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, pay.component!!.className)
        assertEquals("https://h5.example/#/productDetails?id=p301", pay.getStringExtra("url"))

        show("/dialog/TransferIntroductionDialogFragment", TransferIntroductionDialogFragment::class.java)
            .requireView().findViewById<View>(R.id.dialogImg).performClick()
        assertEquals(InviteActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        show("/dialog/UnlockCourseTestDialogFragment", UnlockCourseTestDialogFragment::class.java) {
            withSerializable("can_buy_bean", CanBuy(linkUrl = "https://h5.example/trial"))
        }.requireView().findViewById<View>(R.id.unlockBgimg).performClick()
        val trial = shadowOf(host).nextStartedActivity
        assertEquals(VerticalScreenWebViewActivity::class.java.name, trial.component!!.className)
        assertEquals("https://h5.example/trial", trial.getStringExtra("url"))
    }
}
