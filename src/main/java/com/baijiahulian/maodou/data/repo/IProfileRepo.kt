/*
 * Repository contract for the profile screen: editing the profile, reading the user and the course
 * settings, logout and share words, mostly as data objects rather than API wrappers.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.vo.CourseConfigCenterInfo
import com.baijiahulian.maodou.data.vo.ShareWordBean
import com.baijiahulian.maodou.data.vo.UserInfoData
import io.reactivex.Observable
import java.io.File

interface IProfileRepo {

    /**
     * A [file] that does not exist sends the update without an avatar part.
     */
    fun editUserInfo(uid: String, nickname: String, firstLogin: Int,
                     gender: Int, year: Int, month: Int, file: File): Observable<UserEditResponseData>

    fun getUserInfo(uid: String): Observable<UserInfoData>

    fun getCourseConfigCenter(uid: String): Observable<CourseConfigCenterInfo>

    /**
     * The settings go as two strings, and the result is untyped.
     */
    fun setCourseConfigCenter(uid: String, num: String, unlockPattern: String): Observable<Any>

    /**
     * Keeps the HttpResponse wrapper, as getShareWord does.
     */
    fun oppoLoginOut(uid: String): Observable<HttpResponse<Any>>

    fun getShareWord(shareId: Int?): Observable<HttpResponse<ShareWordBean>>
}
