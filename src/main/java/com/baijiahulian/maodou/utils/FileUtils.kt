package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.resource.Question
import java.io.File

/** The app's files: the course cache and plain file helpers */
object FileUtils {

    /** Where course packages are downloaded and unpacked */
    object RecordFileCache {
        val cachePath: String
            get() = (MainApplication.instance.getExternalFilesDir(null) ?: MainApplication.instance.filesDir).absolutePath +
                    File.separator + "course" + File.separator

        /** The space left where the cache lies, in MB */
        fun getMemorySize(): Long = File(cachePath).apply { mkdirs() }.usableSpace / (1024 * 1024)

        /** The recorded audio and video of a session, cleared once its work is uploaded */
        val audioDir: String
            get() = MainApplication.instance.filesDir.absolutePath + File.separator + "record" + File.separator + "audio"
        val videoDir: String
            get() = MainApplication.instance.filesDir.absolutePath + File.separator + "record" + File.separator + "video"

        fun deleteDir(path: String) = delete(path)
    }

    /** Deletes a file or a folder with all it holds */
    fun delete(path: String?) {
        if (!path.isNullOrEmpty()) {
            File(path).deleteRecursively()
        }
    }

    fun readText(path: String): String = File(path).readText()

    /** The text of the file at [path], or "" when there is none */
    fun readFile(path: String): String {
        val file = File(path)
        return if (file.isFile) file.readText() else ""
    }

    /** The bytes the files under [dir] hold, all its folders through */
    fun getAvailableSize(dir: File): Long = dir.walk().filter { it.isFile }.sumOf { it.length() }

    /** Where a question's recordings go (cleared with the audio records once a work is uploaded) */
    fun getRecordCacheDirPath(): String = RecordFileCache.audioDir

    val cacheDir: String
        get() = getRecordCacheDirPath()

    fun createFolder(folder: File) = folder.mkdirs()

    /** The name of a question's recording in the record folder */
    fun getFileName(question: Question): String = "${getFilePath(question)}.wav"

    /** The bare name (no folder, no suffix) that a question's processed recordings are named after */
    fun getFilePath(question: Question): String = "question_${question.questionId}"

    /** Copies [source] to [target]; false when there is nothing to copy or it fails */
    fun copyFile(source: File?, target: String): Boolean =
        runCatching { source!!.copyTo(File(target), true); true }.getOrDefault(false)
}
