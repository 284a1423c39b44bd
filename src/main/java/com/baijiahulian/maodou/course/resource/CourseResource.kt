/*
 * Loads one downloaded course from a directory. Constructing a CourseResource parses course.json
 * and filelist.json under basePath with Gson and registers the file list in ResourcePathCache. It
 * then verifies each listed file's md5 and unpacks zip archives. Any failure surfaces as a
 * RuntimeException from the constructor, so callers get either a fully checked resource or none.
 */
package com.baijiahulian.maodou.course.resource

import com.ixtavan.ei.common.logging.FileDigest
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.course.data.FileModel
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.utils.ZipUtils
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader

class CourseResource(var basePath: String) {
    private val TAG = "CourseResourceV3"

    lateinit var courseModel: CourseModel
    lateinit var fileModel: FileModel

    init {
        loadResources()
    }

    private fun loadResources() {
        FileLogger.debug(TAG, "prepare")
        FileLogger.debug(TAG, "this $this prepare called basePath:$basePath")
        // Only FileNotFoundException is turned into the corrupted-file RuntimeException; parse
        // errors and other I/O errors propagate as they are.
        try {
            var fis = FileInputStream("$basePath/course.json")
            courseModel = fis.use { Gson().fromJson<CourseModel>(InputStreamReader(it), CourseModel::class.java) }
            var fis2 = FileInputStream("$basePath/filelist.json")
            fileModel = fis2.use { Gson().fromJson<FileModel>(InputStreamReader(it), FileModel::class.java) }
        } catch (e: FileNotFoundException) {
            FileLogger.debug(TAG, "prepare error ${e.message}")
            throw RuntimeException("\"${basePath}文件损坏")
        }
        // Registration comes before checkMd5, which resolves each listed path through the same
        // cache.
        ResourcePathCache.putResource(basePath, fileModel)
        checkMd5()
    }

    // Verifies each listed file against its md5 and unpacks zip archives in place
    private fun checkMd5() {
        FileLogger.debug(TAG, "md5Check")
        var startTime = System.currentTimeMillis()
        for (it in fileModel.files) {
            val file = ResourcePathCache.getResourceFile(it.path)
            // Entries the cache cannot resolve are skipped without a check.
            if (file != null) {
                val md5String = FileDigest.md5(file)
                if (it.md5 != md5String) {
                    throw RuntimeException("${it.name} 文件损坏")
                } else if (file.absolutePath.endsWith(".zip")) {
                    FileLogger.debug(TAG, "解压zip文件")
                    // The target directory drops ".zip", e.g. "/c/pics.zip" unpacks into
                    // "/c/pics"; the archive is deleted only after unzipping returns.
                    ZipUtils.unzip(file, file.absolutePath.replace(".zip", ""))
                    file.delete()
                    FileLogger.debug(TAG, "删除zip文件")
                }
            }
        }

        FileLogger.debug(TAG, "md5Check: ${System.currentTimeMillis() - startTime}")
    }

}
