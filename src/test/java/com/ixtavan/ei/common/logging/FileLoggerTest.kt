package com.ixtavan.ei.common.logging

import android.util.Base64
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        val logDir = File(app.filesDir, "logan")
        // Before its file log is opened the logger only goes to logcat
        FileLogger.debug("Test", "before init")
        assertFalse(logDir.exists())

        FileLogger.init(app, false, "tvtest", "1001", "device-1", "100", "3.9.03")
        FileLogger.openFileLog(0)
        FileLogger.debug("Test", "hello log")
        val file = logDir.listFiles()!!.single()
        val line = file.readLines().single()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("0123456789012345".toByteArray(), "AES"),
            IvParameterSpec("0123456789012345".toByteArray()))
        val entry = JSONObject(String(cipher.doFinal(Base64.decode(line, Base64.DEFAULT))))
        assertEquals("TAG: Test, content: hello log", entry.getString("c"))
        assertEquals(2, entry.getInt("f"))

        FileLogger.setUploadUrl("https://log.app-server.example/logan/upload.json")
        FileLogger.uploadFile()
        val deadline = System.currentTimeMillis() + 10_000
        while (server.backend.logUploads.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val upload = server.backend.logUploads.single()
        assertArrayEquals(file.readBytes(), upload.body)
        assertEquals("tvtest", upload.headers["appId"])
        assertEquals("1001", upload.headers["unionId"])
        assertTrue(upload.headers["fileDate"]!!.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        server.stop()
    }
}
