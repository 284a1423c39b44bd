/*
 * Contract for fetching the level list and submitting a user edit, both as Observables; file is
 * nullable, so an edit can be sent without one.
 */
package com.baijiahulian.maodou.level.model.repo

import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import io.reactivex.Observable
import java.io.File

interface IFetchUserLevelRepo {
    fun fetchUserLevelList(): Observable<FetchUserLevel>

    fun editUserInfo(uid: String, nickname: String, firstLogin: Int,
                     gender: Int, year: Int, month: Int, file: File?, userLevel: Int): Observable<UserEditResponseData>
}
