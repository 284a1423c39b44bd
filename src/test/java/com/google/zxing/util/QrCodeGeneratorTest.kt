package com.google.zxing.util

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeGeneratorTest {

    @Test
    fun imageReadsBackAsItsContent() {
        val url = "https://poem.example/login?code=12345"
        val bitmap = QrCodeGenerator.getQrCodeImage(url, 300, 300)!!
        assertEquals(300, bitmap.width)
        val pixels = IntArray(300 * 300)
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300)
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(300, 300, pixels))))
        assertEquals(url, read.text)

        assertNull(QrCodeGenerator.getQrCodeImage("", 300, 300))
    }
}
