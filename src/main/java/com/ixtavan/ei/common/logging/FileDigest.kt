package com.ixtavan.ei.common.logging

import java.io.File
import java.security.MessageDigest

/** Digests of files */
object FileDigest {

    /** The md5 of a file's bytes, in lower-case hex */
    fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
