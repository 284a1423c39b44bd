/*
 * Passes the level-list fetch straight through from the repository, while the user edit adds a
 * step that runs on each response before later subscribers see it. That step logs the response and
 * stores the returned user info, token and extInfo, then sets the course level. Nothing runs until
 * the returned Observable is subscribed.
 */
package com.baijiahulian.maodou.level.model

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserEditResponseData
import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.level.model.repo.IFetchUserLevelRepo
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import com.baijiahulian.maodou.ui.manager.CourseManager
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File

class SelectLevelViewModel(private val repo: IFetchUserLevelRepo) : BaseViewModel() {

    fun fetchUserLevelList(): Observable<FetchUserLevel> {
        return repo.fetchUserLevelList()
    }

    fun editUserInfo(uid: String, nickname: String, firstLogin: Int, gender: Int, year: Int, month: Int, file: File?, userLevel: Int): Observable<UserEditResponseData> {
        return repo.editUserInfo(uid, nickname, firstLogin, gender, year, month, file, userLevel).doOnNext(EditUserInfoConsumer)
    }

    // Stores the returned user info and token, then syncs the user's course level.
    private object EditUserInfoConsumer : Consumer<UserEditResponseData> {
        override fun accept(it: UserEditResponseData) {
            EvalLog.info("editUserInfoResponse:" + it)
            AuthManager.instance.setUserInfo(it.userInfo)
            AuthManager.instance.setWxTokenModel(it.wxTokenModel)
            // getFirstLogin() reads the edit's extInfo (isShow: the training camp is to be shown)
            AuthManager.instance.setExtInfo(it.extInfo)
            // The course level comes from the returned userInfo, not from the userLevel argument
            // sent in the request, so the server's value is the one stored.
            CourseManager.instance.setCourseLevel(it.userInfo.level)
        }
    }

}
