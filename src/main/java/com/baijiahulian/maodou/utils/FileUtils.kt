package com.baijiahulian.maodou.utils

import java.io.File

object FileUtils {

    /** The text of the file at [path], or "" when there is none */
    fun readFile(path: String): String {
        val file = File(path)
        return if (file.isFile) file.readText() else ""
    }
}
