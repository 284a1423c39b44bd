/*
 * Forwards course data requests unchanged to the repository passed in, with three exceptions.
 * getOpusId and getStudyReportStatus fill in the uid from AuthManager at call time, and
 * getStudyReportId narrows the response to its reportId. Most methods return the repository's
 * Observable as is. checkMediaStatus instead suspends and must be called from a coroutine, and
 * uploadToOss reports its outcome only through the callback it is given. This class keeps no state
 * of its own besides the repository.
 */
package com.baijiahulian.maodou.viewmodel

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.baijiahulian.maodou.data.vo.CheckAuthModel
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.CourseProcess
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import io.reactivex.Observable
import java.io.File

/**
 * Pass-through to ICourseDataRepo.
 */
open class CourseDataViewModel constructor(
    private val courseDataRepo: ICourseDataRepo
) : BaseCameraViewModel() {
    /**
     * Returns the HttpResponse itself rather than an Observable, so the caller unwraps success or
     * failure directly.
     */
    suspend fun checkMediaStatus(contentId: String): HttpResponse<CheckAuthModel> {
        return courseDataRepo.checkMediaStatus(contentId)
    }

    fun getVodAuth(aliVideoId: String): Observable<VodResponse> {
        return courseDataRepo.getVodAuth(aliVideoId)
    }

    fun report(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long
    ): Observable<SessionReport> {
        // Arguments go through by position, and five of them are Ints, so swapping sessionId,
        // questionId, qTypeId, stoneVal or score would still compile but send wrong values.
        return courseDataRepo.report(
            sessionId,
            uid,
            questionId,
            qTypeId,
            stoneVal,
            voiceResult,
            voiceUrl,
            requestId,
            score,
            learnDuration
        )
    }

    fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult> {
        return courseDataRepo.result(sessionId, sessionTypeId, uid)
    }

    fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>> {
        return courseDataRepo.learnReport(courseId, uid)
    }

    fun coupon(uid: String): Observable<HttpResponse<Nothing>> {
        return courseDataRepo.coupon(uid)
    }

    fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus> {
        return courseDataRepo.hasOpus(uid, courseId, sessionId)
    }

    fun uploadOpus(
        uid: String,
        courseId: Int,
        sessionId: Int,
        questionId: Int,
        starVal: Int,
        file: File,
        fileDuration: String,
        evaluateRequestId: String
    ): Observable<UploadOpusResult> {
        // Same positional rule as report: courseId, sessionId, questionId and starVal are all
        // Ints, and the repository receives them in exactly this order.
        return courseDataRepo.uploadOpus(
            uid,
            courseId,
            sessionId,
            questionId,
            starVal,
            file,
            fileDuration,
            evaluateRequestId
        )
    }

    fun upload(dir: String, file: File): Observable<Upload> {
        return courseDataRepo.upload(dir, file)
    }

    fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult> {
        return courseDataRepo.loopUploadOpusResult(requestId)
    }

    fun getHtmlFromFile(fileUrl: String): Observable<String> {
        return courseDataRepo.getHtmlFromFile(fileUrl)
    }

    fun getOpusId(
        starVal: Int,
        courseId: Int,
        sessionId: Int
    ): Observable<UploadGetOpusResult> {
        // Unlike hasOpus, the repository takes starVal before courseId and sessionId here, and the
        // uid comes from AuthManager instead of the caller.
        return courseDataRepo.getOpusId(
            AuthManager.instance.uid,
            starVal, courseId, sessionId
        )
    }

    fun uploadToOss(
        url: String,
        filePath: String,
        callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>
    ) {
        // Returns nothing; success or failure reaches the caller only through callback.
        courseDataRepo.uploadToOss(url, filePath, callback)
    }

    fun reportOssAudio(opusId: Int, fileUrl: String): Observable<Any> {
        return courseDataRepo.reportOssAudio(opusId, fileUrl)
    }

    fun getStudyReportId(courseId: Int, uid: String): Observable<Int> {
        // Keeps only the reportId field, so callers get a plain Int; an error from the repository
        // passes through the map unchanged.
        return courseDataRepo.getStudyReportId(courseId, uid).map { it.reportId }
    }

    fun getStudyReportStatus(courseId: Int): Observable<CourseProcess> {
        // Fetches the course process for AuthManager's current uid rather than calling a report
        // endpoint.
        return courseDataRepo.getCourseProcess(AuthManager.instance.uid, courseId)
    }
}
