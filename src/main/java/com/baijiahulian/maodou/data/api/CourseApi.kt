/*
 * Declares the Retrofit endpoints used while taking a course: per-question and session reporting,
 * result lookup, a coupon claim, opus and generic file uploads, opus registration with its audio
 * and mixed-video values, learning-report and attendance calls, and a playback credential check.
 * Most methods return an RxJava Observable. Some of these wrap the body in HttpResponse, and
 * others use a dedicated response type. checkMediaStatus is a suspend function that returns
 * HttpResponse directly to coroutine callers. Every POST sends its arguments as form fields or
 * multipart parts, and every GET sends them as query parameters.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.HasOpusResponse
import com.baijiahulian.maodou.data.vo.SessionReportResponse
import com.baijiahulian.maodou.data.vo.SessionResultResponse
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResultResponse
import com.baijiahulian.maodou.data.vo.UploadOpusResultResponse
import com.baijiahulian.maodou.data.vo.UploadResponse
import com.baijiahulian.maodou.data.vo.VerifySessionResponse
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.CourseProcessResponse
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.fetchTeacherVideoResponse
import com.baijiahulian.maodou.data.vo.CheckAuthModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface CourseApi {

    /**
     * Both arguments are appended to the URL, for example uid=abc and courseId=3 give
     * ?uid=abc&courseId=3.
     */
    @GET("/api/feihua/v1/course/fetchTeacherVideo")
    fun fetchTeacherVideo(@Query("uid") uid: String,
                          @Query("courseId") courseId: Int): Observable<fetchTeacherVideoResponse>

    /**
     * All ten parameters are non-null, so every field is always sent. learnDuration is a Long so
     * large durations are not truncated to Int.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/course/session/report")
    fun report(@Field("sessionId") sessionId: Int,
               @Field("uid") uid: String,
               @Field("questionId") questionId: Int,
               @Field("qTypeId") qTypeId: Int,
               @Field("stoneVal") stoneVal: Int,
               @Field("voiceResult") voiceResult: String,
               @Field("voiceUrl") voiceUrl: String,
               @Field("requestId") requestId: String,
               @Field("score") score: Int,
               @Field("learnDuration") learnDuration: Long): Observable<SessionReportResponse>

    /**
     * sessionTypeId travels with sessionId, so the same sessionId can be asked about under
     * different session types.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/course/session/result")
    fun result(@Field("sessionId") sessionId: Int,
               @Field("sessionTypeId") sessionTypeId: Int,
               @Field("uid") uid: String): Observable<SessionResultResponse>
    //获得优惠券
    @FormUrlEncoded
    @POST("/api/feihua/v1/coupon/obtainCoupon")
    fun coupon(@Field("uid") uid: String): Observable<HttpResponse<Nothing>>

    /**
     * Text values come from partMap, with each map key becoming a part name. The file is a
     * prebuilt MultipartBody.Part, which is why its Part annotation carries no name.
     */
    @Multipart
    @POST("/api/feihua/v1/user/opus/upload")
    fun uploadOpus(@PartMap partMap: HashMap<String, RequestBody>,
                   @Part file: okhttp3.MultipartBody.Part): Observable<UploadOpusResultResponse>

    /**
     * Same multipart shape as uploadOpus, but posted to the public upload path and parsed as
     * UploadResponse.
     */
    @Multipart
    @POST("/api/feihua/v1/pub/upload")
    fun upload(@PartMap partMap: HashMap<String, RequestBody>,
               @Part file: okhttp3.MultipartBody.Part): Observable<UploadResponse>

    /**
     * The Kotlin parameter is statVal, but the form field sent is "starVal". Only the annotation
     * name reaches the server.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/post")
    fun getOpusId(@Field("uid") uid: String,
                  @Field("starVal") statVal: Int,
                  @Field("courseId") courseId: Int,
                  @Field("sessionId") sessionId: Int): Observable<HttpResponse<UploadGetOpusResult>>

    /**
     * Sends the opusAudio string against the given opusId. The result type is HttpResponse<Any>,
     * so callers get no typed payload back.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/audio")
    fun reportOssAudio(@Field("opusId") opusId: Int,
                       @Field("opusAudio") opusAudio: String): Observable<HttpResponse<Any>>

    /**
     * Same pattern as reportOssAudio, with the value sent under the field name "opusVideoMix".
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/videoMix")
    fun reportOssVideo(@Field("opusId") opusId: Int,
                       @Field("opusVideoMix") opusVideoMix: String): Observable<HttpResponse<Any>>

    /**
     * The only lookup keyed by a requestId string rather than uid or courseId.
     */
    @GET("/api/feihua/v1/user/opus/loop")
    fun loopUploadOpusResult(@Query("requestId") requestId: String): Observable<UploadOpusLoopResultResponse>

    /**
     * A GET that takes only uid yet returns ConsumeTicketResponse.
     */
    @GET("/api/feihua/v1/course/clickCustomize")
    fun clickCustomize(@Query("uid") uid: String): Observable<ConsumeTicketResponse>

    /**
     * Annotation order does not matter to Retrofit. POST before FormUrlEncoded behaves the same as
     * the reverse order used elsewhere.
     */
    @POST("/api/feihua/v2/course/learnReport")
    @FormUrlEncoded
    fun learnReport(@Field("courseId") courseId: Int, @Field("uid") uid: String): Observable<HttpResponse<LearnReport>>

    // 检验是否包含作品
    @POST("/api/feihua/v1/user/opus/hasOpus")
    @FormUrlEncoded
    fun hasOpus(@Field("uid") uid: String, @Field("courseId") courseId: Int, @Field("sessionId") sessionId: Int): Observable<HasOpusResponse>

    /**
     * Both values go in the query string, so nothing is sent in a body.
     */
    @GET("/api/feihua/v1/course/session/verifySession")
    fun verifySession(@Query("uid") uid: String, @Query("courseId") courseId: Int): Observable<VerifySessionResponse>

    /**
     * The argument order here is courseId then uid, the reverse of getCourseProcess. Callers must
     * match each method's positional order even though the query names fix what is sent.
     */
    @GET("/api/feihua/v2/course/reportId")
    fun getStudyReportId(@Query("courseId") courseId: Int, @Query("uid") uid: String): Observable<HttpResponse<StudyReportModel>>

    /** The state of the course's study report (no file names this path; it follows reportId's) */
    @GET("/api/feihua/v2/course/reportStatus")
    fun getCourseProcess(@Query("uid") uid: String, @Query("courseId") courseId: Int): Observable<CourseProcessResponse>

    /**
     * Posts courseId and uid as form fields, and the response carries no typed payload (Any).
     */
    @POST("/api/feihua/v2/course/attendanceReport")
    @FormUrlEncoded
    fun reportComeInCourse(@Field("courseId") courseId: Int, @Field("uid") uid: String): Observable<HttpResponse<Any>>

    //检验媒资点播播放凭证
    @GET("/api/feihua/v1/course/session/ottAuth")
    suspend fun checkMediaStatus(@Query("contentId") contentId: String): HttpResponse<CheckAuthModel>

}
