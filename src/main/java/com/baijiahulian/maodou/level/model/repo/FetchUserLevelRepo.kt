/*
 * Builds the level screen's network calls on a LoginApi service that is created lazily on first
 * use and shared through the lazy singleton instance. The edit call turns its arguments into
 * string form fields. It then sends a multipart request with an avatar part when a file exists on
 * disk, or a fields-only request otherwise. Both paths compose ApiTransformer onto the response.
 */
package com.baijiahulian.maodou.level.model.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.http.RequestHelper
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.api.LoginApi
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class FetchUserLevelRepo : IFetchUserLevelRepo {

    companion object {
        val instance: IFetchUserLevelRepo by lazy { FetchUserLevelRepo() }
    }

    private val loginApi by lazy { BackendService.getInstance().createService(LoginApi::class.java) }

    override fun fetchUserLevelList(): Observable<FetchUserLevel> {
        return loginApi.getFetchUserLevelList().compose(ApiTransformer())
    }

    override fun editUserInfo(uid: String, nickname: String, firstLogin: Int, gender: Int, year: Int, month: Int, file: File?, userLevel: Int): Observable<UserEditResponseData> {
        // A LinkedHashMap keeps insertion order, so buildParts gets the fields in the order they
        // are put below.
        val map = LinkedHashMap<String, String>()
        map.put("uid", uid)
        map.put("nickname", nickname)
        map.put("firstLogin", firstLogin.toString())
        map.put("gender", gender.toString())
        map.put("year", year.toString())
        map.put("month", month.toString())
        map.put("userLevel", userLevel.toString())
        val parts = RequestHelper.buildParts(map)
        // A non-null file that does not exist falls back to the plain edit, so the avatar is
        // dropped without an error.
        if (file != null && file.exists()) {
            val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            val part = MultipartBody.Part.createFormData("avatar_url", file.name, requestFile)
            return loginApi.editUserInfoWithAvatar(parts, part).compose(ApiTransformer())
        } else {
            return loginApi.editUserInfo(parts).compose(ApiTransformer())
        }
    }
}
