package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.service.MediaTaskService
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

        /** Where the questions' recordings lie (the small stage's, as QReadOnSmallStageView records it) */
        fun getRecordDir(): String = MainApplication.instance.cacheDir.absolutePath

        fun getDirPath(): String = audioDir

        fun getMixDir(): String = audioDir + File.separator + "mix"

        /** The name of a question's recording (and of its clip), e.g. 12_114.wav */
        fun getFilePrefix(question: Question): String = "${question.qId}_${question.qTypeId}"

        fun getAudioFileName(question: Question): String = "small_stage_${question.qId}.m4a"

        fun getClipFileName(question: Question): String = getFilePrefix(question) + ".wav"

        /** A line's clip, delayed to its place in the work */
        fun getAudioPath(question: Question): String = audioDir + File.separator + "delay" + File.separator + getClipFileName(question)

        /** A line's video and the camera's recording of it */
        fun getVideoPath(id: Int, type: Int): String = videoDir + File.separator + "${id}_${type}.mp4"

        fun getRecordVideoPath(question: Question): String = videoDir + File.separator + "record_" + getFilePrefix(question) + ".mp4"

        /** The work's video and audio, as the media jobs write them */
        fun getVideoPath(opusId: Int): String = MediaTaskService.getUploadVideoFilePath(opusId) + "video.mp4"

        fun getAudioPath(opusId: Int): String = MediaTaskService.getUploadVideoFilePath(opusId) + "audio.wav"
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
    fun getUsedSize(dir: File): Long = dir.walk().filter { it.isFile }.sumOf { it.length() }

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
