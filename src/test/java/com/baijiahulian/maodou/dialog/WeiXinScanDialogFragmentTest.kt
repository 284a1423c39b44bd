/*
 * Shows the scan dialog with a QR bitmap passed in its arguments under "bitmap", then drives it
 * only through EventBus posts. ShowRefreshTextView toggles the timeout tip, and RefreshBitmap
 * replaces the image. The test also subscribes itself to catch the TermsEvent that a tap on the
 * tip posts. Each shown image is decoded back to its text with readQrCode, so the checks compare
 * content and not bitmap objects. The test ends by clicking the close button and checking that the
 * fragment is gone from the manager.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.ui.TermsActivity
import com.baijiahulian.tvmaodou.R
import com.google.zxing.util.QrCodeGenerator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.readQrCode

@RunWith(RobolectricTestRunner::class)
class WeiXinScanDialogFragmentTest {

    /**
     * Counts the TermsEvent posts received while this test object is registered on the bus.
     */
    private var refreshAsks = 0

    @Subscribe
    fun onTermsEvent(event: TermsActivity.TermsEvent) {
        refreshAsks++
    }

    @Test
    fun showsTheQrCodeAndRefreshesIt() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = WeiXinScanDialogFragment().apply {
            arguments = Bundle().apply { putParcelable("bitmap", qrCode("https://open.weixin.example/connect?uuid=first")) }
        }
        dialog.show(host.supportFragmentManager, WeiXinScanDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        val tip = view.findViewById<View>(R.id.timeoutTip)
        assertEquals("https://open.weixin.example/connect?uuid=first", shownQrCode(view))
        assertEquals(View.GONE, tip.visibility)

        // The code has run out: the tip shows, and tapping it asks for a new one
        EventBus.getDefault().post(ShowRefreshTextView(true))
        // Runs any queued main-thread work before the tip's visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, tip.visibility)
        // Registration spans only the tap, so refreshAsks counts just the events that tap posts;
        // the expected 1 means one tap asks once.
        EventBus.getDefault().register(this)
        tip.performClick()
        EventBus.getDefault().unregister(this)
        assertEquals(1, refreshAsks)

        // The new bitmap is posted before the tip is hidden, and the image is then checked against
        // the second content.
        EventBus.getDefault().post(RefreshBitmap(qrCode("https://open.weixin.example/connect?uuid=second")))
        EventBus.getDefault().post(ShowRefreshTextView(false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://open.weixin.example/connect?uuid=second", shownQrCode(view))
        assertEquals(View.GONE, tip.visibility)

        view.findViewById<View>(ViewIds.closeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, host.supportFragmentManager.findFragmentByTag(WeiXinScanDialogFragment.TAG))
    }

    /**
     * Builds a 300 by 300 pixel code; the !! fails the test at once if no bitmap comes back.
     */
    private fun qrCode(content: String): Bitmap = QrCodeGenerator.getQrCodeImage(content, 300, 300)!!

    /** What the QR code in the dialog says, read as a phone reads it */
    private fun shownQrCode(view: View) = readQrCode(view.findViewById<ImageView>(ViewIds.wxScanImg))
}
