/*
 * Follows one debug line through FileLogger. The line is appended to the single file in
 * filesDir/logan as a Base64 line that decrypts with AES/CBC to a JSON entry. uploadFile then
 * posts that file byte for byte to the configured URL, where the local server records the body and
 * headers.
 */
package com.ixtavan.ei.common.logging

import android.util.Base64
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class FileLoggerTest {

    @Test
    fun logFileIsWrittenAndUploaded() {
        val server = LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The app opened its file log at start
        FileLogger.debug("Test", "hello log")
        // single() requires exactly one log file in the directory.
        val file = File(app.filesDir, "logan").listFiles()!!.single()
        // Each entry takes one line, and the newest is the last.
        val line = file.readLines().last()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("0123456789012345".toByteArray(), "AES"),
            IvParameterSpec("0123456789012345".toByteArray()))
        val entry = JSONObject(String(cipher.doFinal(Base64.decode(line, Base64.DEFAULT))))
        // The c field holds the tag and content as FileLogger formats them; f holds 2 for this
        // debug entry.
        assertEquals("TAG: Test, content: hello log", entry.getString("c"))
        assertEquals(2, entry.getInt("f"))

        // LocalServer records uploads sent to this address in backend.logUploads.
        FileLogger.setUploadUrl("https://log.app-server.example/logan/upload.json")
        FileLogger.uploadFile()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms, for up to 10 s of wall time, until the server has recorded an upload.
        while (server.backend.logUploads.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val upload = server.backend.logUploads.single()
        assertArrayEquals(file.readBytes(), upload.body)
        assertEquals("huaweitv", upload.headers["appId"])
        // fileDate must be a date of four, two and two digits joined by hyphens.
        assertTrue(upload.headers["fileDate"]!!.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        server.stop()
    }
}
