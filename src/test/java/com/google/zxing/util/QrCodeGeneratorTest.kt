/*
 * Checks that QrCodeGenerator draws a 300-pixel-wide bitmap that decodes back to its content, and
 * that an empty string yields null.
 */
package com.google.zxing.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.readQrCode

@RunWith(RobolectricTestRunner::class)
class QrCodeGeneratorTest {

    @Test
    fun imageReadsBackAsItsContent() {
        val url = "https://poem.example/login?code=12345"
        // The bitmap must be non-null for this content; the !! fails the test otherwise.
        val bitmap = QrCodeGenerator.getQrCodeImage(url, 300, 300)!!
        assertEquals(300, bitmap.width)
        // Decoding with testutil's reader shows the image holds exactly the URL.
        assertEquals(url, readQrCode(bitmap))

        assertNull(QrCodeGenerator.getQrCodeImage("", 300, 300))
    }
}
