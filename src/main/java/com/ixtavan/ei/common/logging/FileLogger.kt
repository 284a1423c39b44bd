/*
 * Routes each log call to Android logcat, to Logan's encrypted file log, or to both, with a
 * separate switch for each. It can later send Logan's stored files to an upload URL. The object
 * keeps shared state, so init must run first: openFileLog reads the files directory from the
 * stored Context, and uploadFile sends the stored identity fields with every file. The level
 * helpers and their short aliases all funnel into one of five methods, and each of those writes a
 * numbered type along with the text.
 */
package com.ixtavan.ei.common.logging

import android.content.Context
import android.util.Log
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import com.dianping.logan.SendLogCallback
import com.ixtavan.ei.common.config.ServerSetting
import java.io.File

object FileLogger {
    private var mContext: Context? = null
    private var isDebug = false

    /**
     * Both switches start off, so nothing is printed or written until enableLogcat or openFileLog
     * turns them on, and neither is ever turned off here.
     */
    private var logcatEnabled: Boolean = false
    private var fileLogEnabled: Boolean = false

    /**
     * Only uploadFile reads this value, at send time, so changing it after files are written still
     * affects the next upload.
     */
    private var mUploadUrl = "https://log.company.example/logan/upload.json"

    fun setUploadUrl(url: String) {
        mUploadUrl = url
    }

    /**
     * These stay empty until init runs, and uploadFile sends them as they stand when it is called.
     */
    private var mAppId = ""
    private var mUserId = ""
    private var mDeviceId = ""
    private var mBuildVersion = ""
    private var mAppVersion = ""

    fun init(
        context: Context,
        isDebug: Boolean,
        appId: String,
        userId: String,
        deviceId: String,
        buildVersion: String,
        appVersion: String
    ) {
        mContext = context
        this.isDebug = isDebug
        mAppId = appId
        mUserId = userId
        mDeviceId = deviceId
        mBuildVersion = buildVersion
        mAppVersion = appVersion
    }

    fun enableLogcat() {
        logcatEnabled = true
    }

    fun openFileLog(logCacheDays: Int) {
        // The flag is set before the directory check, so it stays true even when the else branch
        // below skips Logan.init.
        this.fileLogEnabled = true
        //Output folder
        val logDirPath =
            mContext?.filesDir?.absolutePath + File.separator + "logan"
        val logDir = File(logDirPath)
        if (!logDir.exists()) {
            logDir.mkdirs()
        }
        val localDir = mContext?.filesDir?.absolutePath
        // Logan is configured only when a files directory exists; otherwise the method just writes
        // an error line to logcat.
        if (!localDir.isNullOrEmpty()) {
            val cacheDir = mContext?.filesDir?.absolutePath
            // Zero means the default: 0 gives 7 days, 3 gives 3, and any other value, negative
            // ones included, passes through unchanged.
            val cacheDays =
                if (logCacheDays == 0) 7 else logCacheDays// The maximum number of log caches, in days
            Logan.init(
                LoganConfig.Builder()
                    .setCachePath(cacheDir)
                    .setPath(logDir.absolutePath) //Set the path to the log output folder
                    .setEncryptKey16("0123456789012345".toByteArray()) //Set the output file encryption key
                    .setEncryptIV16("0123456789012345".toByteArray()) //Set the output file encryption IV
                    .setDay(cacheDays.toLong()) //Max cache days
                    .setMaxFile(10) //Log file size limit, in MB
                    .build()
            )
            Logan.setDebug(isDebug) // Logan's own debug output follows the build type

        } else {
            Log.e("maodouLog", "set logan error, file path is null")
        }

    }

    //Log printing
    fun info(tag: String, content: String) {
        // The two outputs are checked separately, so one call may reach logcat, the file log, both
        // or neither.
        if (logcatEnabled) {
            Log.i(tag, content)
        }
        try {
            if (fileLogEnabled) {
                // The second argument is the type stored with the line: 1 verbose, 2 debug, 3
                // info, 4 warn and 5 error, matching the methods below. Exceptions from Logan are
                // caught and printed, so a failed write does not reach the caller.
                Logan.w("TAG: $tag, content: $content", 3) // info level

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun verbose(tag: String, content: String) {
        if (logcatEnabled) {
            Log.v(tag, content)
        }
        try {
            if (fileLogEnabled) {
                Logan.w("TAG: $tag, content: $content", 1) // verbose level
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun debug(tag: String, content: String) {
        if (logcatEnabled) {
            Log.d(tag, content)
        }
        try {
            if (fileLogEnabled) {
                Logan.w("TAG: $tag, content: $content", 2) // debug level
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses a fixed tag, and error(content) below does the same.
     */
    fun debug(content: String) {
        debug("maodou", content)
    }

    fun warn(tag: String, content: String) {
        if (logcatEnabled) {
            Log.w(tag, content)
        }
        try {
            if (fileLogEnabled) {
                Logan.w("TAG: $tag, content: $content", 4) // warn level
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun error(tag: String, content: String) {
        if (logcatEnabled) {
            Log.e(tag, content)
        }
        try {
            if (fileLogEnabled) {
                Logan.w("TAG: $tag, content: $content", 5) // error level

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun error(content: String) {
        error("maodou", content)
    }

    /**
     * d, i, e and log are short aliases, and log writes at the debug level.
     */
    fun d(tag: String, content: String) = debug(tag, content)

    /** FileLogger itself, under the name some callers log through (FileLogger.Logger.debug) */
    val Logger: FileLogger get() = this

    fun i(tag: String, content: String) = info(tag, content)

    fun e(tag: String, content: String) = error(tag, content)

    fun log(tag: String, content: String) = debug(tag, content)

    /**
     * This only affects later uploads, because files already written are sent with whatever id is
     * current at upload time.
     */
    fun setUserId(userId: String) {
        mUserId = userId
    }

    /**
     * Lists Logan's stored files and starts one send per map entry, passing the entry key to pick
     * that file. A null map sends nothing.
     */
    fun uploadFile() {

        val logFile = Logan.getAllFilesInfo()
        Log.i(
            "maodou",
            "logFile: ${logFile?.size} , mUploadUrl: $mUploadUrl  mAppId : $mAppId, mUserId : $mUserId, mDeviceId : $mDeviceId, mBuildVersion : $mBuildVersion, mAppVersion : $mAppVersion"
        )
        if (logFile != null) {
            for (entry in logFile.entries) {
                Logan.s(
                    ServerSetting.apply(mUploadUrl),
                    entry.key, mAppId, mUserId, mDeviceId, mBuildVersion,
                    mAppVersion, SendCompletionCallback
                )
            }
        }
    }

    /**
     * One callback is shared by every send; it only writes the status code to logcat and does not
     * retry.
     */
    private object SendCompletionCallback : SendLogCallback {
        override fun onLogSendCompleted(statusCode: Int, data: ByteArray?) {
            Log.i("maodou", "statusCode: $statusCode , data: $data")

        }

    }
}
