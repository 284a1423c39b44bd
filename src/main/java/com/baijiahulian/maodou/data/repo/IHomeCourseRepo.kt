/*
 * Repository contract over the home-screen and configuration calls, giving most results as data
 * objects rather than API response types, for instance HomeCourse in place of HomeCourseResponse.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.CustomServiceResponseInfo
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import io.reactivex.Observable

/**
 * 首页接口
 */
interface IHomeCourseRepo {

    fun getHomeCourse(uid: String): Observable<HomeCourse>

    /**
     * ConfigApi.getConfig also takes a type and a version; here only the uid is passed.
     */
    fun getConfig(uid: String): Observable<ConfigData>

    fun getCourseLevel(uid: String): Observable<CourseLevelResult>

    fun getCourseIntroduction(uid: String): Observable<CourseLevelResult>

    /**
     * switchCourseLevel, clickPoemCard and hasAddTeacher keep the response types their API calls
     * return, unlike the other reads here.
     */
    fun switchCourseLevel(uid: String, courseLevel: Int): Observable<ChangeCourseLevelResponse>

    fun getHomeInfo(uid: String): Observable<HomeInfo>

    fun getDialogInfo(uid: String): Observable<DialogInfo>

    fun clickPoemCard(uid: String): Observable<HttpResponse<Any>>

    fun hasAddTeacher(uid: String, fromType: Int): Observable<AddTeacherResponse>

    fun getCustomServiceInfo(): Observable<CustomServiceResponseInfo>

    /**
     * Creates the services again on BackendService's current Retrofit
     */
    fun reBuildApi()
}
