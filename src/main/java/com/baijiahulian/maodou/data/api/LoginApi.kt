/*
 * Retrofit declarations for sign-in and the account: the TV's QR sign-in, the visitor, WeChat and
 * SMS logins, profile reads and edits, phone binding, trial rights, course settings, logout,
 * sharing and the level list. Every call returns an RxJava Observable, most of them with the body
 * wrapped in HttpResponse. The POSTs send form fields, except the two profile edits, which send
 * multipart parts.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.TVQRLoginInfo
import com.ixtavan.ei.user.TVQRLoginStateInfo
import com.ixtavan.ei.user.UserEditResponseData
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.user.XiaoDuPhoneBean
import com.baijiahulian.maodou.data.vo.CourseConfigCenterInfoResponse
import com.baijiahulian.maodou.data.vo.ShareWordBean
import com.baijiahulian.maodou.data.vo.UserInfoResponse
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface LoginApi {

    /** A new QR code for the TV's sign-in: its uuid and the URL it encodes */
    @GET("/api/feihua/v1/login/tv/qrcode")
    fun requestLoginQRInfo(): Observable<HttpResponse<TVQRLoginInfo>>

    /** Where the QR code [uuid] stands: waiting, scanned, confirmed (with token and user) or expired */
    @GET("/api/feihua/v1/login/tv/state")
    fun checkTvLoginState(@Query("uuid") uuid: String): Observable<HttpResponse<TVQRLoginStateInfo>>

    /**
     * Takes the same identity fields as login below, minus nickname and avatar, and also answers
     * with LoginInfo.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/login/visitor")
    fun createVisitorAccount(@Field("appType") appType: Int,
                             @Field("openId") openId: String,
                             @Field("unionId") unionId: String,
                             @Field("gender") gender: Int,
                             @Field("country") country: String,
                             @Field("province") province: String,
                             @Field("city") city: String,
                             @Field("language") language: String): Observable<HttpResponse<LoginInfo>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/login/wechat")
    fun login(@Field("appType") appType: Int,
              @Field("openId") openId: String,
              @Field("unionId") unionId: String,
              @Field("nickname") nickname: String,
              @Field("gender") gender: Int,
              @Field("country") country: String,
              @Field("province") province: String,
              @Field("city") city: String,
              @Field("language") language: String,
              @Field("avatarUrl") avatarUrl: String): Observable<HttpResponse<LoginInfo>>

    /**
     * Unlike the other two logins it answers with LoginResponse rather than HttpResponse of
     * LoginInfo, and it carries a uuid besides the phone and the code.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/login/sms")
    fun loginBySms(@Field("uuid") uuid: String,
                   @Field("appType") appType: Int,
                   @Field("smsCode") smsCode: String,
                   @Field("phone") phone: String): Observable<LoginResponse>

    /**
     * Needs only the phone, while sendMsgCode below also sends the uid; the two use different
     * paths.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/login/sendMsgCode")
    fun sendLoginMsgCode(@Field("phone") phone: String): Observable<HttpResponse<Any>>

    /**
     * Overloaded with the one-argument getUserInfo further down, which uses another path and
     * answers with UserInfoResponse; Kotlin tells them apart by their parameter lists.
     */
    @GET("/api/feihua/v1/user/info")
    fun getUserInfo(@Query("uid") uid: String,
                    @Query("utoken") utoken: String): Observable<HttpResponse<UserInfo>>

    /**
     * isUpdate is sent as an integer flag alongside the phone and the SMS code.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/bindPhone")
    fun bindPhone(@Field("uid") uid: String,
                  @Field("phone") phone: String,
                  @Field("smsCode") smsCode: String,
                  @Field("isUpdate") isUpdate: Int): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/sendMsgCode")
    fun sendMsgCode(@Field("uid") uid: String,
                    @Field("phone") phone: String): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/phoneInfo")
    fun reportPhoneInfo(@Field("uid") uid: String,
                        @Field("info") info: String): Observable<HttpResponse<Any>>

    /**
     * source and action go as integer form fields, and the body of the answer is untyped (Any).
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/expRights/receive")
    fun expRightsReceive(@Field("uid") uid: String,
                         @Field("source") source: Int,
                         @Field("action") action: Int): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/expBtn/click")
    fun clickExpBtn(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    /**
     * The speaker's phone number. BackendUrlCallFactory sends this path to the voice assistant's
     * server, and ApiInterceptor adds its token on that channel.
     */
    @GET("/saiya/v1/user/phone")
    fun getXiaoduPhone(): Observable<HttpResponse<XiaoDuPhoneBean>>

    @Multipart
    @POST("/api/feihua/v1/user/edit")
    fun editUserInfo(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<HttpResponse<UserEditResponseData>>

    /**
     * Same path as editUserInfo, plus the avatar as a separate MultipartBody.Part.
     */
    @Multipart
    @POST("/api/feihua/v1/user/edit")
    fun editUserInfoWithAvatar(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
                               @Part avatar: MultipartBody.Part): Observable<HttpResponse<UserEditResponseData>>

    @GET("/api/feihua/v1/user/profile")
    fun getUserInfo(@Query("uid") uid: String): Observable<UserInfoResponse>

    @GET("/api/feihua/v1/user/courseConfig")
    fun getCourseConfigCenter(@Query("uid") uid: String): Observable<CourseConfigCenterInfoResponse>

    /**
     * num and unlockPattern both travel as strings.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/courseConfig/unlockPattern")
    fun setCourseUnlockPattern(@Field("uid") uid: String,
                               @Field("num") num: String,
                               @Field("unlockPattern") unlockPattern: String): Observable<HttpResponse<Any>>

    /**
     * Sends only the uid, and the answer body is untyped.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/logout")
    fun oppoLoginOut(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    /**
     * shareId is nullable; Retrofit leaves a null query parameter out of the URL.
     */
    @GET("/api/feihua/v1/share/word")
    fun getShareWord(@Query("shareId") shareId: Int?): Observable<HttpResponse<ShareWordBean>>

    /**
     * Takes no uid, unlike most calls here.
     */
    @GET("/api/feihua/v1/user/level/list")
    fun getFetchUserLevelList(): Observable<HttpResponse<FetchUserLevel>>
}
