package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserEditResponseData
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.data.repo.IProfileRepo
import com.baijiahulian.maodou.data.vo.UserInfoData
import io.reactivex.Observable
import java.io.File

class ProfileViewModel(private val repo: IProfileRepo) : BaseViewModel() {

    /** The signed-in account as it is kept on this device, null when no one is signed in */
    fun getUserInfo(): UserInfo? {
        return AuthManager.getInstance().getUserInfo()
    }

    /** The child's profile as the server has it now */
    fun fetchUserInfo(): Observable<UserInfoData> {
        return repo.getUserInfo(AuthManager.getInstance().getUserId())
    }

    /**
     * Saves the child's profile, with [file] as the avatar when it exists; the account the server
     * answers with is kept before subscribers see it.
     */
    fun saveUserInfo(uid: String, nickname: String, firstLogin: Int, gender: Int, year: Int, month: Int, file: File): Observable<UserEditResponseData> {
        return repo.editUserInfo(uid, nickname, firstLogin, gender, year, month, file).doOnNext {
            AuthManager.getInstance().setUserInfo(it.userInfo)
            AuthManager.getInstance().setExtInfo(it.extInfo)
        }
    }
}
