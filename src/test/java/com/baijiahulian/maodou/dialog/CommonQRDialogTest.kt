/*
 * Shows the QR dialog over a bare activity with url and title arguments, then checks both on
 * screen. Idling the main looper lets the show transaction finish so requireView returns a view.
 * readQrCode decodes the image back to text, which is compared with the url.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.ResourceIds.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.readQrCode

@RunWith(RobolectricTestRunner::class)
class CommonQRDialogTest {

    @Test
    fun showsItsTitleAndTheQrCodeOfItsUrl() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = CommonQRDialog().apply {
            arguments = Bundle().apply {
                putString("qr_url", "https://m.example/course?id=12")
                putString("qr_title", "扫码查看课程")
            }
        }
        // show commits its transaction asynchronously, and the idle that follows runs the commit.
        dialog.show(host.supportFragmentManager, "CommonQRDialog")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        assertEquals("扫码查看课程", view.findViewById<TextView>(ViewIds.qrDialogTitle).text.toString())
        assertEquals("https://m.example/course?id=12", readQrCode(view.findViewById<ImageView>(ViewIds.qrImageView)))
    }
}
