package com.baijiahulian.maodou.common_athena.utils

import java.io.File

object FileUtils {

    /** A new empty file at [path], with its folders */
    fun createFile(path: String): File {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.createNewFile()
        return file
    }
}
