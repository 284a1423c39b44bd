package com.baijiahulian.maodou.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        dialog.show(host.supportFragmentManager, "CommonQRDialog")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        assertEquals("扫码查看课程", view.findViewById<TextView>(ViewIds.qrDialogTitle).text.toString())
        val bitmap = (view.findViewById<ImageView>(ViewIds.qrImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("https://m.example/course?id=12", read)
    }
}
