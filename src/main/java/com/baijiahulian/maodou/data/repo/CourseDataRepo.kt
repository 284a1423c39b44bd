/*
 * Wraps the course backend, a video-on-demand API and an OSS upload client behind ICourseDataRepo,
 * and shares one lazily created instance through the companion object. Most methods hand their
 * arguments to a CourseApi or VodApi service from BackendService and return its Observable, many
 * with ApiTransformer composed on. A few return the service result as it is. Multipart uploads
 * pair a File part with string fields. uploadToOss builds an OSS client on first use and keeps it
 * in ossClient for later uploads. checkGameCenter unpacks a bundled GameCenter zip into the app's
 * files directory when the folder or its index.html is absent.
 */
package com.baijiahulian.maodou.data.repo

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.config.ServerSetting
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RequestBodyMapper
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.CourseConfig
import com.baijiahulian.maodou.data.api.CourseApi
import com.baijiahulian.maodou.data.api.VodApi
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.vo.CheckAuthModel
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.CourseProcess
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Holds no per-call state apart from the cached OSS client, so calls do not depend on each other's
 * order. uploadToOss is the exception: it must create the client before putting.
 */
class CourseDataRepo : ICourseDataRepo {
    /**
     * Stays null until the first uploadToOss call fills it through createOSSClient; every later
     * upload reuses that client.
     */
    private var ossClient: OSSClient? = null

    /**
     * The service proxies are built on first access to courseApi or vodApi, not when the repo is
     * constructed.
     */
    private val courseApiLazy = lazy { BackendService.getInstance().createService(CourseApi::class.java) }
    private val vodApiLazy = lazy { BackendService.getInstance().createService(VodApi::class.java) }

    private val courseApi by courseApiLazy
    private val vodApi by vodApiLazy

    /**
     * This suspend call returns the HttpResponse wrapper unchanged, with no transformer applied.
     */
    override suspend fun checkMediaStatus(contentId: String): HttpResponse<CheckAuthModel> {
        return courseApi.checkMediaStatus(contentId)
    }

    /**
     * Returns the VodApi Observable directly, without ApiTransformer.
     */
    override fun getVodAuth(aliVideoId: String): Observable<VodResponse> {
        return vodApi.getVodAuth(aliVideoId)
    }

    /**
     * The result is a map from string keys to CourseStatus, as delivered after ApiTransformer.
     */
    override fun verifySession(uid: String, courseId: Int): Observable<HashMap<String, CourseStatus>> {
        return courseApi.verifySession(uid, courseId).compose(ApiTransformer())
    }

    /**
     * All ten arguments are forwarded in the same order to CourseApi.report.
     */
    override fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int, learnDuration: Long): Observable<SessionReport> {
        return courseApi.report(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, voiceUrl, requestId, score, learnDuration).compose(ApiTransformer())
    }

    override fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult> {
        return courseApi.result(sessionId, sessionTypeId, uid).compose(ApiTransformer())
    }

    /**
     * Unlike most calls here, the HttpResponse wrapper is kept and no transformer is composed.
     */
    override fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>> {
        return courseApi.learnReport(courseId, uid)
    }

    override fun coupon(uid: String): Observable<HttpResponse<Nothing>> {
        return courseApi.coupon(uid).compose(ApiTransformer())
    }

    override fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus> {
        return courseApi.hasOpus(uid, courseId, sessionId).compose(ApiTransformer())
    }

    override fun uploadOpus(uid: String, courseId: Int, sessionId: Int, questionId: Int, starVal: Int,
                            file: File, fileDuration: String, evaluateRequestId: String): Observable<UploadOpusResult> {
        // The file goes as a video/mp4 multipart part named "file", and the other fields are sent
        // as separate parts built by RequestBodyMapper.
        val requestFile = RequestBody.create(MediaType.parse("video/mp4"), file)
        // The multipart part is always named "file" and carries the local file's own name as its
        // filename.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // Each value becomes a string field. evaluateRequestId is sent under the key "requestId",
        // and numbers use toString, so courseId 12 goes as "12".
        val paramsMap = mutableMapOf<String, String>().apply {
            put("uid", uid)
            put("courseId", courseId.toString())
            put("sessionId", sessionId.toString())
            put("questionId", questionId.toString())
            put("starVal", starVal.toString())
            put("fileDuration", fileDuration)
            put("requestId", evaluateRequestId)
        }

        // The mapped parts are copied into a HashMap before they are passed with the file part.
        return courseApi.uploadOpus(HashMap(RequestBodyMapper.toRequestBodies(paramsMap)), body).compose(ApiTransformer())
    }

    /**
     * Sends any file as application/octet-stream, and dir is the only extra field.
     */
    override fun upload(dir: String, file: File): Observable<Upload> {
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val paramsMap = mutableMapOf<String, String>().apply { put("dir", dir) }

        return courseApi.upload(HashMap(RequestBodyMapper.toRequestBodies(paramsMap)), body).compose(ApiTransformer())
    }

    /**
     * Looks up the upload result on the server by the given requestId each time it is subscribed.
     */
    override fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult> {
        return courseApi.loopUploadOpusResult(requestId).compose(ApiTransformer())
    }

    override fun getHtmlFromFile(fileUrl: String): Observable<String> {
        // The file is read on subscribe, on the subscribing thread, and read errors go to the
        // subscriber. fileUrl
        // is joined directly with "index.html", so ".../GameCenter/" reads
        // ".../GameCenter/index.html".
        return Observable.fromCallable { FileUtils.readText(fileUrl + "index.html") }
    }

    override fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo> {
        return courseApi.fetchTeacherVideo(uid, courseId).compose(ApiTransformer())
    }

    /**
     * The ConsumeTicketResponse Observable is returned without ApiTransformer.
     */
    override fun clickCustomize(uid: String): Observable<ConsumeTicketResponse> {
        return courseApi.clickCustomize(uid)
    }

    /**
     * Runs the folder check and any unzip synchronously on the caller's thread, and discards the
     * Boolean result.
     */
    override fun checkGameCenter() {
        copyAndUnzipGameCenter()
    }

    override fun getOpusId(uid: String, starVal: Int, courseId: Int, sessionId: Int): Observable<UploadGetOpusResult> {
        return courseApi.getOpusId(uid, starVal, courseId, sessionId).compose(ApiTransformer())
    }

    /**
     * Starts an asynchronous put and returns its task handle. Completion or failure is reported
     * only through the given callback.
     */
    override fun uploadToOss(url: String, filePath: String, callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>): OSSAsyncTask<PutObjectResult>? {
        // The bucket name is fixed, url is used as the object key, and filePath names the local
        // file to send.
        val put = PutObjectRequest("feihua-static", url, filePath)
        // Progress is only logged in bytes, for example currentSize 512 of totalSize 2048. It is
        // not passed to the caller.
        put.setProgressCallback { _, currentSize, totalSize ->
            FileLogger.debug("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }

        // Creates and caches the client on the first upload. Later calls return at once because
        // ossClient is already set.
        createOSSClient()
        // The safe call gives null only if ossClient is still unset at this point.
        return ossClient?.asyncPutObject(put, callback)
    }

    /**
     * Reports an uploaded audio file's URL against opusId. The response value is untyped (Any).
     */
    override fun reportOssAudio(opusId: Int, fileUrl: String): Observable<Any> {
        return courseApi.reportOssAudio(opusId, fileUrl).compose(ApiTransformer())
    }

    /**
     * Same shape as reportOssAudio, but sends to the video report endpoint.
     */
    override fun reportOssVideo(opusId: Int, fileUrl: String): Observable<Any> {
        return courseApi.reportOssVideo(opusId, fileUrl).compose(ApiTransformer())
    }

    override fun getStudyReportId(courseId: Int, uid: String): Observable<StudyReportModel> {
        return courseApi.getStudyReportId(courseId, uid).compose(ApiTransformer())
    }

    override fun getCourseProcess(uid: String, courseId: Int): Observable<CourseProcess> {
        return courseApi.getCourseProcess(uid, courseId).compose(ApiTransformer())
    }

    /**
     * The uid is read from AuthManager when this is called, not passed in by the caller.
     */
    override fun reportComeInCourse(courseId: Int): Observable<Any> {
        return courseApi.reportComeInCourse(courseId, AuthManager.getInstance().uid).compose(ApiTransformer())
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so this shared instance is created once, on first
         * access.
         */
        val instance: ICourseDataRepo by lazy { CourseDataRepo() }
    }

    // Unzips the bundled GameCenter package when the folder or its index.html is missing
    private fun copyAndUnzipGameCenter(): Boolean {
        FileLogger.debug("copyAndUnzipGameCenter", "current thread : ${Thread.currentThread()}")

        val file = MainApplication.instance.filesDir
        // The target folder is filesDir/GameCenter, and index.html inside it is the marker file.
        val paths = file.absolutePath + File.separator + "GameCenter"

        // Case 1: with no folder, the unzip result is returned, true on success and false on an
        // exception.
        if (!File(paths).exists()) {
            FileLogger.debug("copyAndUnzipGameCenter", "GameCenter 文件不存在")
            return copyAndUnzipZip("GameCenter.zip")
        } else {
            // Case 2: the folder exists but index.html does not, so the zip is unpacked again and
            // its result is ignored.
            if (!File(paths, "index.html").exists()) {
                FileLogger.debug("copyAndUnzipGameCenter", "index.html 文件不存在")
                copyAndUnzipZip("GameCenter.zip")
            }
        }
        // Reached in case 2 and when both folder and index.html exist, so it returns false there
        // whatever the unzip did.
        return false
    }

    /**
     * Extracts zipName into the root of filesDir, so the archive's own entries decide the folder
     * layout.
     */
    private fun copyAndUnzipZip(zipName: String): Boolean {
        FileLogger.debug("copyAndUnzipBubble", "zip路径 START $zipName")
        val filesDir = MainApplication.instance.filesDir
        val oppositePath = filesDir.absolutePath
        // Any exception from the unzip is printed and turns into false. Nothing is thrown to the
        // caller.
        try {
            ZipUtils.unzip(MainApplication.instance, zipName, oppositePath)
        } catch (emf: Exception) {
            emf.printStackTrace()
            return false
        }
        // Logged only when the unzip returns without throwing.
        FileLogger.debug("copyAndUnzipBubble", "解压完成")
        return true
    }

    /**
     * Builds the client once and does nothing while one is already cached. There is no locking, so
     * concurrent first calls could each build one.
     */
    private fun createOSSClient() {
        if (ossClient != null) {
            return
        }

        // The credentials provider gets its temporary credentials from the STS server URL in
        // CourseConfig.
        val credentialProvider = OSSAuthCredentialsProvider(CourseConfig.STS_SERVER_URL)
        val conf = ClientConfiguration()
        // Timeouts are set in milliseconds, so 15 * 1000 gives 15 seconds for connecting and for
        // socket reads.
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        // At most 5 requests run at once, and a failed request is retried up to 2 more times.
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        // The fixed endpoint string is passed through ServerSetting.apply before the client uses
        // it.
        val endpoint = ServerSetting.apply("http://oss-cn-beijing.aliyuncs.com")
        ossClient = OSSClient(MainApplication.instance, endpoint, credentialProvider, conf)
    }
}

/**
 * Declares the course data operations. Nearly all of them return RxJava Observables;
 * checkMediaStatus is a suspend call and checkGameCenter returns nothing.
 */
interface ICourseDataRepo {

    fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int, learnDuration: Long): Observable<SessionReport>

    fun getVodAuth(aliVideoId: String): Observable<VodResponse>

    fun verifySession(uid: String, courseId: Int): Observable<HashMap<String, CourseStatus>>

    suspend fun checkMediaStatus(contentId: String): HttpResponse<CheckAuthModel>

    fun checkGameCenter()

    //上传oss
    fun uploadToOss(url: String, filePath: String, callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>): OSSAsyncTask<PutObjectResult>?

    fun getOpusId(uid: String, statVal: Int, courseId: Int, sessionId: Int): Observable<UploadGetOpusResult>

    /**
     * file is sent as the video/mp4 part, and evaluateRequestId goes to the server as "requestId".
     */
    fun uploadOpus(uid: String, courseId: Int, sessionId: Int, questionId: Int, starVal: Int, file: File, fileDuration: String, evaluateRequestId: String): Observable<UploadOpusResult>

    fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult>

    fun getStudyReportId(courseId: Int, uid: String): Observable<StudyReportModel>

    fun getCourseProcess(uid: String, courseId: Int): Observable<CourseProcess>

    fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus>

    fun upload(dir: String, file: File): Observable<Upload>

    //获取html字符串
    fun getHtmlFromFile(fileUrl: String): Observable<String>

    fun clickCustomize(uid: String): Observable<ConsumeTicketResponse>

    //上报进入课程
    fun reportComeInCourse(courseId: Int): Observable<Any>

    //学习报告
    fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>>

    fun coupon(uid: String): Observable<HttpResponse<Nothing>>

    fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo>

    fun reportOssAudio(opusId: Int, fileUrl: String): Observable<Any>

    fun reportOssVideo(opusId: Int, fileUrl: String): Observable<Any>

    fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult>

}
