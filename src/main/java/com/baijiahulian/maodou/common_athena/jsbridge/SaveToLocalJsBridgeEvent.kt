/*
 * Lets the web page save a remote file. registerHandler copies filename, type and url from the
 * JSON payload into instance fields, and previewAndDownload then reads those fields to start a
 * PRDownloader download into the app's private download folder. isInsideDir checks the name
 * against that folder before anything is fetched. Progress and outcome are shown only as toasts,
 * and the bridge callback is not answered.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.app.Activity
import android.content.Intent
import com.ixtavan.ei.common.logging.DisplayUtil
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import org.json.JSONObject
import java.io.File
import java.io.IOException

//下载文件

@Alias(value = "saveToLocal")
class SaveToLocalJsBridgeEvent : IRegisterHandler {

    companion object

    private var fileType = 0
    private var fileUrl: String = ""
    private var fileName: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        // When data is null or not a JSONObject, the three fields keep the values from the
        // previous call (initially empty and 0), and the download below still runs with them.
        if (data != null && data is JSONObject) {
            fileName = data.optString("filename")
            fileType = data.optInt("type")
            fileUrl = data.optString("url")
            // Only the url is checked here; the file name is checked later by isInsideDir.
            if (fileUrl.isEmpty()) {
                DisplayUtil.showToast("文件地址为空，无法下载")
                return
            }
        }

        previewAndDownload(athenaWebViewActivity)
    }

    // Type 120 only gets a notice; the download still goes ahead
    private fun previewAndDownload(activity: Activity) {
        if (fileType == 120) {
            DisplayUtil.showToast("不支持打开该类型文件")
        }
        // The folder is under the app's internal filesDir, so the saved file is private to the
        // app.
        val downloadDir = activity.filesDir.absolutePath + "/maodou/fileCache/download/"
        // Rejects names that would resolve outside downloadDir, such as "../x.pdf", before any
        // network request is made.
        if (!isInsideDir(downloadDir, fileName)) {
            FileLogger.debug("SaveToLocalJsBridgeEvent", "invalid file name: $fileName")
            DisplayUtil.showToast("下载失败")
            return
        }
        DisplayUtil.showToast("下载中...")
        PRDownloader.download(fileUrl, downloadDir, fileName).build().setOnProgressListener {
        }.start(object : OnDownloadListener {
            override fun onDownloadComplete() {
                DisplayUtil.showToast("下载成功")
            }

            override fun onError(error: Error?) {
                FileLogger.debug("SaveToLocalJsBridgeEvent", error.toString())
                DisplayUtil.showToast("下载失败")
            }

        })


    }

    /**
     * Both paths are made canonical, so ".." segments and symlinks are resolved before comparing.
     * For example, dir ".../download" with name "../a.pdf" gives ".../fileCache/a.pdf", which
     * lacks the ".../download/" prefix, so the result is false. An empty name resolves to dir
     * itself, which is also rejected.
     */
    private fun isInsideDir(dirPath: String, name: String): Boolean {
        return try {
            val dir = File(dirPath).canonicalFile
            val target = File(dir, name).canonicalFile
            // The separator is appended so that a sibling folder such as ".../download2" does not
            // pass as a prefix match.
            target.path.startsWith(dir.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
