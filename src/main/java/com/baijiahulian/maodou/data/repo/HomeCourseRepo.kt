/*
 * Provides home-screen course data by forwarding each call to one of two Retrofit service proxies,
 * HomeCourseApi or ConfigApi, and returning the RxJava Observable it gives back. Most methods pass
 * that stream through an ApiTransformer typed on the expected payload, while switchCourseLevel,
 * clickPoemCard and hasAddTeacher return the service's stream unchanged. Both proxies live in
 * mutable fields that reBuildApi replaces, and a lazily created companion singleton is the shared
 * entry point.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.api.ConfigApi
import com.baijiahulian.maodou.data.api.HomeCourseApi
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.CustomServiceResponseInfo
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.home2.HomeSettings
import io.reactivex.Observable

class HomeCourseRepo : IHomeCourseRepo {

    /**
     * API列表
     */
    var homeCourseApi = BackendService.rebuildRetrofit().createService(HomeCourseApi::class.java)
    /**
     * Each service is created with its own rebuildRetrofit() call when the repo is constructed,
     * and again by reBuildApi().
     */
    var configApi = BackendService.rebuildRetrofit().createService(ConfigApi::class.java)

    /**
     * 获取首页UI
     */
    override fun getHomeCourse(uid: String): Observable<HomeCourse> {
        return homeCourseApi.getHomeCourse(uid).compose(ApiTransformer<HomeCourse>())
    }

    /**
     * 获取配置信息
     */
    override fun getConfig(uid: String): Observable<ConfigData> {
        // The first two arguments are fixed as an empty string and 0, so only uid changes between
        // calls.
        return configApi.getConfig("", 0, uid).compose(ApiTransformer<ConfigData>())
    }

    /**
     * 获取步骤
     */
    override fun getCourseLevel(uid: String): Observable<CourseLevelResult> {
        return homeCourseApi.getCourseLevel(uid).compose(ApiTransformer<CourseLevelResult>())
    }

    /**
     * 获取课程介绍
     */
    override fun getCourseIntroduction(uid: String): Observable<CourseLevelResult> {
        return homeCourseApi.getCourseIntroduction(uid).compose(ApiTransformer<CourseLevelResult>())
    }


    /**
     * switchCourseLevel
     */
    override fun switchCourseLevel(uid: String,courseLevel: Int): Observable<ChangeCourseLevelResponse> {
        return homeCourseApi.switchCourseLevel(uid,courseLevel)
    }

    /**
     * 获取首页数据
     */
    override fun getHomeInfo(uid: String): Observable<HomeInfo> {
        return homeCourseApi.getHomeInfo(uid).compose(ApiTransformer<HomeInfo>())
    }


    /**
     * 获取首页弹出讯息
     */
    override fun getDialogInfo(uid: String): Observable<DialogInfo> {
        // The current course id is read from HomeSettings when this method runs, not when the
        // returned Observable is subscribed.
        return homeCourseApi.getDialogInfo(uid, HomeSettings.getCurrentCourseId()).compose(ApiTransformer<DialogInfo>())
    }

    /**
     * 点击唐诗宋词
     */
    override fun clickPoemCard(uid: String): Observable<HttpResponse<Any>> {
        // No ApiTransformer is applied here, so the caller receives the HttpResponse wrapper
        // exactly as the service declares it.
        return homeCourseApi.clickPoemCard(uid)
    }

    override fun hasAddTeacher(uid: String, fromType:Int) : Observable<AddTeacherResponse>{
        return homeCourseApi.hasAddTeacher(uid, fromType)
    }

    /**
     * 获取客服
     */
    override fun getCustomServiceInfo(): Observable<CustomServiceResponseInfo>{
        return homeCourseApi.getCustomServiceInfo().compose(ApiTransformer<CustomServiceResponseInfo>())
    }
    
    /**
     * Swaps both proxies for ones built from BackendService.instance; only calls made afterwards
     * use them, and Observables already returned keep the old proxy.
     */
    override fun reBuildApi() {
        homeCourseApi = BackendService.instance.createService(HomeCourseApi::class.java)
        configApi = BackendService.instance.createService(ConfigApi::class.java)
    }

    /**
     * The singleton is created on first access and exposed as IHomeCourseRepo, so callers reach
     * reBuildApi through the interface.
     */
    companion object {
        //instance
        val instance: IHomeCourseRepo by lazy { HomeCourseRepo() }

        fun getInstanceLazy() = instance
    }
}
