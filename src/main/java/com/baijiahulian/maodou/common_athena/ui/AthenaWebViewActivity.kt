/*
 * Shows an authenticated web page in the base activity's WebView. On view setup it sets cookie and
 * download handling, registers the JS bridge, asks the view model for a token and loads a URL
 * built from the backend environment, the user profile and the membership tier. File inputs on the
 * page are served by the system picker or the camera. The pending ValueCallback lives in
 * filePathCallback until onActivityResult delivers it or cancels it. Back presses go either to the
 * page through the "getPageBack" handler or to pageBackByNative.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.FileUriUtil
import com.ixtavan.ei.common.logging.GenericClassUtils
import com.ixtavan.ei.common.logging.KeyboardUtil
import com.ixtavan.ei.common.logging.DisplayUtil.showToast
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.config.AthenaEnv
import com.baijiahulian.maodou.common_athena.jsbridge.JsBridge
import com.baijiahulian.maodou.common_athena.utils.FileUtils
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel
import com.growingio.android.sdk.autoburry.VdsAgent
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import me.jessyan.autosize.utils.AutoSizeUtils

import org.json.JSONObject

class AthenaWebViewActivity : WebBrowserActivity() {

    /**
     * Pending answer for a page file input. deliverFileResult and cancelFilePathCallback both
     * invoke it and then set it to null, so a later activity result cannot reach a callback that
     * was already answered.
     */
    private var filePathCallback: ValueCallback<Array<Uri?>>? = null

    /**
     * Content URI passed to the camera as EXTRA_OUTPUT. The capture result is written there, so
     * onActivityResult hands this URI back to the page instead of reading one from the result
     * intent.
     */
    private var photoUri: Uri? = null
    private var photoSaveFile: File? = null

    /**
     * Set from the SHOULDBOOSTLIGHT extra in getIntentData and checked in onResume and onPause.
     */
    private var shouldBoostLight = false
    /**
     * Root layout height, measured once after the token loads. Keyboard callbacks size the root
     * from it: a 1800 px content height with a 700 px keyboard gives 1100.
     */
    private var contentHeight = 0
    /**
     * URLs whose back press is sent to the page instead of going back natively. Matching is an
     * exact string compare with webView.url, and pageBackByNative(0) removes the current URL from
     * both lists.
     */
    val handleJsBridgeBackEventByH5Urls = ArrayList<String>()
    val handleBackEventByH5Urls = ArrayList<String>()

    private var defaultLight = 255f


    /**
     * Shared default bridge instance. initJsBridge registers this activity with it and onDestroy
     * releases it.
     */
    private var jsBridge = JsBridge.default

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the fields that ARouter routes inject into this activity.
        ARouter.getInstance().inject(this)
    }

    /**
     * The WebView is configured and the bridge registered before the token request, so the first
     * loadUrl runs on a fully set-up view.
     */
    override fun initView() {
        super.initView()
        initWebView()
        initJsBridge()
        requestToken()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.closeBtn).setOnClickListenerWithEffect(this)
    }

    private fun requestToken() {
        // The subscription joins disposables, so it ends with the base activity's other
        // subscriptions.
        val disposable = mViewModel
            .getAthenaAuthToken()
            .ioToMain()
            .subscribe({ bean: AthenaTokenBean ->
                FileLogger.log(TAG, "接口返回token, empty=" + TextUtils.isEmpty(bean.imToken))
                realUrl = buildAuthUrl(bean.imToken)
                // The page loads only when a non-empty URL was built; the keyboard handling below
                // runs either way.
                if (!TextUtils.isEmpty(realUrl)) {
                    loadUrl(realUrl!!)
                }
                //幻象输入框移动
                webView.post(object : Runnable {
                    override fun run() {
                        handleH5KeyBoard()
                    }
                })
            }, { throwable: Throwable ->
                FileLogger.log(TAG, "网络错误" + throwable.message)
                showToast("网络错误")
            })
        disposable.addTo(disposables)
    }

    private fun handleH5KeyBoard() {
        webView.post(object : Runnable {
            override fun run() {
                //顶部标题栏的高度。
                var titleHeight: Int = AutoSizeUtils.dp2px(this@AthenaWebViewActivity, 44f)
                val rootView: ConstraintLayout = findViewById(R.id.rootLayout)
                contentHeight = rootView.height
                // Registers soft-keyboard callbacks with the title height, a zero, the measured
                // content height and a trailing flag.
                com.baijiahulian.maodou.utils.KeyboardManager.assistActivity(
                    this@AthenaWebViewActivity,
                    titleHeight,
                    0,
                    contentHeight,
                    object : com.baijiahulian.maodou.utils.KeyboardManager.OnSoftKeyboardListener {
                        override fun onShow(keyboardHeight: Int) {
                            val rootView: ConstraintLayout = findViewById(R.id.rootLayout)
                            val layoutParams = rootView.getLayoutParams() as android.view.ViewGroup.LayoutParams
                            // Shrinks the root by the keyboard height so the focused page input
                            // stays above the keyboard; onHide restores the measured height.
                            layoutParams.height = contentHeight - keyboardHeight
                        }

                        override fun onHide() {
                            val rootView: ConstraintLayout = findViewById(R.id.rootLayout)
                            val layoutParams = rootView.getLayoutParams() as android.view.ViewGroup.LayoutParams
                            layoutParams.height = contentHeight
                        }

                    },
                    true
                )
            }
        })
    }

    /**
     * 构造雅典娜页面的Url
     */
    private fun buildAuthUrl(token: String): String {
        // Picks the vendor host from the backend API URL: each known API URL maps to one AthenaEnv
        // host, and any other URL falls back to the PRODUCT host.
        var baseVendorUrl: String
        val apiUrl = BackendEnv.getInstance().apiUrl
        when (apiUrl) {
            "https://test-api.sample.example" -> {
                FileLogger.log(TAG, "TEST 环境")
                baseVendorUrl = AthenaEnv.DEV.host
            }

            "https://beta-api.sample.example" -> {
                FileLogger.log(TAG, "BETA 环境")
                baseVendorUrl = AthenaEnv.BETA.host
            }

            "https://api.sample.example" -> {
                FileLogger.log(TAG, "线上环境")
                baseVendorUrl = AthenaEnv.PRODUCT.host
            }

            else -> {
                FileLogger.log(TAG, "其他环境")
                baseVendorUrl = AthenaEnv.PRODUCT.host
            }
        }
        FileLogger.log(TAG, "im_vendor_host:" + baseVendorUrl)
        // Avatar and names are URL-encoded; mobile and customerId are appended as is, so a null
        // userInfo2 produces the literal text "null" in those parameters.
        val tokenStr = "authToken=" + token
        val avatarStr = "&avatar=" + Uri.encode(AuthManager.getInstance().userInfo2?.avatar)
        val displayNameStr = "&displayName=" + Uri.encode(AuthManager.getInstance().userInfo2?.nickName)
        val mobileStr = "&mobile=" + AuthManager.getInstance().userInfo2?.phone
        val nameStr = "&userName=" + Uri.encode(AuthManager.getInstance().userInfo2?.nickName)
        val customerIdStr = "&customerId=" + AuthManager.getInstance().userInfo2?.userId
        var levelJson: String
        // vipState 1 and 2 get their own labels; 0 and any other value get the default label.
        val vipStates = ConfigManager.getInstance().vipState
        var vipDesc = "普通用户"
        if (vipStates == 0) {
            vipDesc = "普通用户"
        } else if (vipStates == 1) {
            vipDesc = "年卡"
        } else if (vipStates == 2) {
            vipDesc = "终生卡"
        } else {
            vipDesc = "普通用户"
        }
        // The extend parameter is a one-key JSON object holding the tier label, URL-encoded before
        // it is appended.
        levelJson = "{\"会员权益\":\"$vipDesc\"}"
        FileLogger.log(TAG, "extend:" + levelJson)
        val extendStr = "&extend=" + Uri.encode(levelJson, "utf-8")

        val resultUrl =
            baseVendorUrl + "/auth/authorize?" +
                    tokenStr + "&from=sample_app&kefuNumber=YOUR_KEFU_NUMBER" +
                    avatarStr +
                    displayNameStr +
                    mobileStr +
                    nameStr +
                    "&homepage=App首页" +
                    customerIdStr + extendStr + "&titlebarLess=1"

        // Only the host and path are logged; the query carrying the token and profile fields is
        // not written.
        FileLogger.log(TAG, "resultUrl:" + baseVendorUrl + "/auth/authorize")
        return resultUrl
    }


    override fun getIntentData() {
        super.getIntentData()

        // Defaults to false when the extra is absent.
        shouldBoostLight = intent.getBooleanExtra(SHOULDBOOSTLIGHT, false)
    }

    private fun initJsBridge() {
        jsBridge = JsBridge.default
        // Registers this activity and its WebView with the bridge so page calls and activity
        // results can reach it.
        jsBridge.registerJsBridgeEvents(this, webView)
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun initWebView() {
        try {
            // Lets this WebView accept third-party cookies; any exception is printed and setup
            // continues.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Downloads are handed to whichever app handles ACTION_VIEW for the URL. If no app can
        // open it, the exception is caught and the download is dropped.
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String, userAgent: String,
                contentDisposition: String, mimetype: String,
                contentLength: Long
            ) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    this@AthenaWebViewActivity.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

        })
    }

    override fun getWebChromeClient(): WebChromeClient {
        return JockeyWebChromeClient()
    }

    inner class JockeyWebChromeClient : BaseWebChromeClient() {

        /**
         * Returning true tells the WebView that the app will answer the callback, so every branch
         * of chooseFile must end in deliverFileResult or cancelFilePathCallback.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            callback: ValueCallback<Array<Uri?>>?,
            params: FileChooserParams?
        ): Boolean {
            FileLogger.log(TAG, "onShowFileChooser")
            filePathCallback = callback
            chooseFile(params)
            return true
        }

        /**
         * Returning true marks each console message as handled, so the WebView does not log it
         * itself.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return true
        }
    }


    private fun chooseFile(params: WebChromeClient.FileChooserParams?) {
        var chooseType = 0 //0 未知类型 1 图片 2 视频

        // For capture requests the first image or video type wins and sends the user to the camera
        // (4 or 5). Any other accept list keeps 0 and opens the generic picker.
        if (params != null && params.isCaptureEnabled) {
            val acceptTypes = params.acceptTypes
            if (acceptTypes != null) {
                // 取第一个匹配的类型
                for (type in acceptTypes) {
                    FileLogger.log(TAG, "acceptTypes.forEach=" + type)
                    when (type) {
                        "image/*" -> {
                            chooseType = 4
                            break
                        }
                        "video/*" -> {
                            chooseType = 5
                            break
                        }
                    }
                }
            }
        } else {
            params?.acceptTypes?.forEach {
                FileLogger.log(TAG, "acceptTypes.forEach=" + it)
                when (it) {
                    "image/*" -> {
                        chooseType = 1
                    }
                    "video/*" -> {
                        chooseType = if (chooseType == 1) {
                            3
                        } else {
                            2
                        }
                    }
                }
            }
        }

        FileLogger.log(TAG, "chooseFile: chooseType=" + chooseType)
        // Every picker branch allows multiple selection and reports under REQUEST_FILE_CHOOSER;
        // the camera branches report under REQUEST_TAKE_PHOTO.
        when (chooseType) {
            // 图片
            1 -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*" // 图片类型
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(intent, "Image Chooser"),
                    REQUEST_FILE_CHOOSER
                )
            }
            // 视频
            2 -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "video/*" // 视频类型
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(intent, "Video Chooser"),
                    REQUEST_FILE_CHOOSER
                )
            }

            // 图片或视频
            3 -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(intent, "Image Chooser"),
                    REQUEST_FILE_CHOOSER
                )
            }

            // 拍照
            4 -> {
                takePhoto(4)
            }

            // 拍视频
            5 -> {
                takePhoto(5)
            }

            else -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)

                intent.type = "*/*" // 无类型限制
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    REQUEST_FILE_CHOOSER
                )
            }
        }
    }


    private fun takePhoto(chooseType: Int) {

        // Camera permission is requested on each capture. A denial cancels the pending callback so
        // the page's file input is not left waiting.
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe { aBoolean: Boolean ->
            if (aBoolean) {
                val camera = Intent()
                if (chooseType == 4) {
                    camera.action = MediaStore.ACTION_IMAGE_CAPTURE
                    // The output file goes under the app's private filesDir, named with the
                    // current millisecond time so captures do not collide.
                    photoSaveFile = FileUtils.createFile(filesDir.path + "/DCIM/camera/IMG_" + System.currentTimeMillis() + ".jpg")
                } else {
                    camera.action = MediaStore.ACTION_VIDEO_CAPTURE
                    photoSaveFile = FileUtils.createFile(filesDir.path + "/DCIM/camera/VIDEO_" + System.currentTimeMillis() + ".mp4")
                }
                // On N and later the camera app gets read access to the URI it is handed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                photoUri = FileUriUtil.getUriForFile(this, photoSaveFile)
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(
                    camera,
                    REQUEST_TAKE_PHOTO
                )
            } else {
                cancelFilePathCallback()
                showToast("权限被禁")
            }
        }
    }

    override fun onClick(v: View?) {
        VdsAgent.onClick(this, v)
        when (v?.id) {
            R.id.closeBtn -> {
                // The close button takes the same route as the back key, so listed pages still
                // receive "getPageBack".
                onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        FileLogger.log(
            TAG,
            "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data is null=${data == null}"
        )

        // The bridge sees every result first; when it reports the result as its own, the file
        // callback is left untouched.
        if (jsBridge.onActivityResult(requestCode, resultCode, data)) {
            return
        }

        // A cancelled or failed picker or camera result answers the page with null.
        if (resultCode != RESULT_OK) {
            cancelFilePathCallback()
            return
        }
        when (requestCode) {
            // Choose File
            REQUEST_FILE_CHOOSER -> {
                filePathCallback ?: return
                deliverFileResult(data)
            }
            // 拍照
            REQUEST_TAKE_PHOTO -> {
                filePathCallback ?: return
                // The capture result is wrapped in an Intent carrying photoUri so it goes through
                // the same delivery path as picker results.
                var dataIntext = Intent()
                dataIntext.data = photoUri
                deliverFileResult(dataIntext)
            }
        }
    }

    private fun deliverFileResult(data: Intent?) {
        if (filePathCallback == null) {
            return
        }
        // A null result intent gives the page an empty array, which is distinct from the null sent
        // on cancel.
        var results = emptyArray<Uri?>()
        if (data != null) {
            val dataString = data.dataString
            val clipData = data.clipData
            if (clipData != null) {
                results = Array(clipData.itemCount) {
                    clipData.getItemAt(it).uri
                }
            }
            // When the result has a data string, it replaces any clip-data list, so the page
            // receives one URI.
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }

        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
    }

    private fun cancelFilePathCallback() {
        // Answering with null tells the WebView that the chooser was cancelled, and clearing the
        // field lets the next chooser store a fresh callback.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    override fun onDestroy() {
        // The bridge is released before the base class tears down the activity.
        jsBridge.release()

        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // The back key is consumed and routed through onBackPressed so pages in the URL lists
            // can handle it.
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


    override fun onBackPressed() {
        FileLogger.log(TAG, "onBackPressed is called")
        KeyboardUtil.hideSoftKeyboard(webView, this)
        // Pages whose URL is listed in handleBackEventByH5Urls or handleJsBridgeBackEventByH5Urls
        // receive "getPageBack" with BackType 0 instead of navigating back natively.
        if (handleBackEventByH5Urls.contains(webView!!.url)) {

            var jsonData = JSONObject()
            jsonData.put("BackType", 0);
            webView!!.callHandler("getPageBack", jsonData)
        } else {
            if (handleJsBridgeBackEventByH5Urls.contains(webView!!.url)) {
                var jsonData = HashMap<String, Any?>()
                jsonData["BackType"] = 0
                webView!!.callHandler("getPageBack", JSONObject(jsonData))
            } else {
                pageBackByNative(0)
            }
        }
    }


    /**
     * A backType of 0 removes the current URL from both lists and then goes back natively; any
     * other value finishes the activity at once.
     */
    fun pageBackByNative(backType: Int) {
        FileLogger.log(TAG, "pageBackByNative:$backType")
        if (backType == 0) {
            handleJsBridgeBackEventByH5Urls.remove(webView!!.url)
            handleBackEventByH5Urls.remove(webView!!.url)
            super.onBackPressed()
        } else {
            finish()
        }

    }


    override fun createViewModel(): AuthTokenViewModel {
        // The view model class comes from the generic parameter of the superclass, and the base
        // activity's factory is used when it provides one.
        val modelClazz = GenericClassUtils.getGenericClass<AuthTokenViewModel>(this::class.java.superclass!!)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(modelClazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(modelClazz)
        }

    }


    override fun onResume() {
        super.onResume()
        if (shouldBoostLight) {
        }
    }

    override fun onPause() {
        super.onPause()
        if (shouldBoostLight) {
        }
    }


    companion object {
        private const val TAG = "AthenaWebViewActivity"

        /**
         * Request codes for file selection and camera capture; results with other codes pass
         * through without touching the file callback.
         */
        private const val REQUEST_FILE_CHOOSER = 1002
        private const val REQUEST_TAKE_PHOTO = 1050

        /**
         * Intent extra key for a boolean, read in getIntentData.
         */
        const val SHOULDBOOSTLIGHT = "shouldBoostLight"

    }
}
