/*
 * Retrofit declarations for the home screen's data: the course map, course levels and switching
 * between them, home and dialog info, and the teacher and customer-service checks. Most calls take
 * the user's uid, and results arrive as RxJava Observables.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResponse
import com.baijiahulian.maodou.data.vo.CustomServiceResponseInfo
import com.baijiahulian.maodou.data.vo.DialogInfoResponse
import com.baijiahulian.maodou.data.vo.HomeCourseResponse
import com.baijiahulian.maodou.data.vo.HomeInfoResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HomeCourseApi {

    /**
     * Answers with its own response type rather than HttpResponse; only clickPoemCard and
     * getCustomServiceInfo use the HttpResponse wrapper here.
     */
    @GET("/api/feihua/v1/home/course")
    fun getHomeCourse(@Query("uid") uid: String): Observable<HomeCourseResponse>

    @GET("/api/feihua/v1/home/course/level")
    fun getCourseLevel(@Query("uid") uid: String): Observable<CourseLevelResponse>

    /**
     * Shares CourseLevelResponse with getCourseLevel, so both parse into the same shape.
     */
    @GET("/api/feihua/v1/home/course/introduction")
    fun getCourseIntroduction(@Query("uid") uid: String): Observable<CourseLevelResponse>

    /**
     * Form-encoded POST, with the level sent as an integer field.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/home/course/level/switch")
    fun switchCourseLevel(@Field("uid") uid: String,
                          @Field("courseLevel") courseLevel: Int): Observable<ChangeCourseLevelResponse>

    @GET("/api/feihua/v1/home/info")
    fun getHomeInfo(@Query("uid") uid: String): Observable<HomeInfoResponse>

    /**
     * Needs a courseId as well as the uid, while IHomeCourseRepo.getDialogInfo takes only the uid.
     */
    @GET("/api/feihua/v1/home/dialog")
    fun getDialogInfo(@Query("uid") uid: String,
                      @Query("courseId") courseId: Int): Observable<DialogInfoResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v1/home/poemCard/click")
    fun clickPoemCard(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    @GET("/api/feihua/v1/home/teacher/added")
    fun hasAddTeacher(@Query("uid") uid: String,
                      @Query("fromType") fromType: Int): Observable<AddTeacherResponse>

    @GET("/api/feihua/v1/home/customService")
    fun getCustomServiceInfo(): Observable<HttpResponse<CustomServiceResponseInfo>>
}
