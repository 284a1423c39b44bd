/*
 * Forwards each home-screen request to the injected repo with the caller's uid and returns the
 * repo's Observable as it is. It adds no threading, caching or error handling, so callers choose
 * schedulers and subscribe themselves.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.data.repo.IHomeCourseRepo
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import io.reactivex.Observable

/**
 * The home screen's data: its course map, the levels, the introduction, its entrances, and the
 * switch to another level.
 */
class HomeCourseViewModel(private val repo: IHomeCourseRepo) : BaseViewModel() {

    fun getHomeCourse(uid: String): Observable<HomeCourse> = repo.getHomeCourse(uid)

    fun getCourseLevel(uid: String): Observable<CourseLevelResult> = repo.getCourseLevel(uid)

    /**
     * Returns the same CourseLevelResult type as getCourseLevel; only the repo method called
     * differs.
     */
    fun getCourseIntroduction(uid: String): Observable<CourseLevelResult> = repo.getCourseIntroduction(uid)

    fun getHomeInfo(uid: String): Observable<HomeInfo> = repo.getHomeInfo(uid)

    fun switchCourseLevel(uid: String, courseLevel: Int): Observable<ChangeCourseLevelResponse> =
        repo.switchCourseLevel(uid, courseLevel)
}
