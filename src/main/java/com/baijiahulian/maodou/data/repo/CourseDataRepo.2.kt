package com.baijiahulian.maodou.data.repo

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.CourseProcess
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.CheckAuthModel
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import io.reactivex.Observable
import java.io.File

/**
 * Most calls return an RxJava Observable, so results and failures reach the caller through its
 * subscriber rather than as return values.
 */
interface CourseDataRepo {

    fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int, learnDuration: Long): Observable<SessionReport>

    fun getVodAuth(aliVideoId: String): Observable<VodResponse>

    fun verifySession(uid: String, courseId: Int): Observable<HashMap<String, CourseStatus>>

    /**
     * Unlike the rest this is a suspend call, so it must run inside a coroutine. The HttpResponse
     * wrapper leaves status checks to the caller.
     */
    suspend fun checkMediaStatus(contentId: String): HttpResponse<CheckAuthModel>

    //获取课程进度
    fun getCourseProcess(uid: String, courseId: Int): Observable<CourseProcess>

    /**
     * These checks return Unit, so any outcome can reach callers only through side effects of the
     * implementation.
     */
    fun checkWrite()

    fun checkBubble()

    fun checkGameCenter()

    //上传oss
    fun uploadToOss(url: String, filePath: String, callback: OSSCompletedCallback<PutObjectRequest?, PutObjectResult>): OSSAsyncTask<PutObjectResult>?

    fun getOpusId(uid: String, statVal: Int, courseId: Int, sessionId: Int): Observable<UploadGetOpusResult>

    fun uploadOpus(uid: String, courseId: Int, sessionId: Int, questionId: Int, starVal: Int, file: File, fileDuration: String, evaluateRequestId: String): Observable<UploadOpusResult>

    /**
     * Returns Unit like the other checks, so its outcome is never handed back to the caller.
     */
    fun checkReviewClass()

    fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult>

    fun getStudyReportId(courseId: Int, uid: String): Observable<StudyReportModel>

    fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus>

    fun upload(dir: String, file: File): Observable<Upload>

    //获取html字符串
    fun getHtmlFromFile(fileUrl: String): Observable<String>

    fun clickCustomize(uid: String): Observable<ConsumeTicketResponse>

    //上报事件 EID
    fun reportEvent(eid: Int, uid: String, cld: Int, tm: Long): Observable<Any>

    //上报进入课程
    fun reportComeInCourse(courseId: Int): Observable<Any>

    //学习报告
    fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>>

    /**
     * The Nothing type argument means the response never carries a usable data value; only its
     * status fields can be read.
     */
    fun coupon(uid: String): Observable<HttpResponse<Nothing>>

    fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo>

    fun reportOssAudio(opusId: Int, fileUrl: String): Observable<Any>

    fun reportOssVideo(opusId: Int, fileUrl: String): Observable<Any>

    fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult>

}
