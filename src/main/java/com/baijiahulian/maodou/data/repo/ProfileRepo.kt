/*
 * Wraps LoginApi user-profile calls as Observables and creates the service proxy through
 * BackendService on first use. Most methods compose the response with ApiTransformer. oppoLoginOut
 * and getShareWord instead return the raw HttpResponse stream, so callers of those two must read
 * the envelope themselves. editUserInfo is the one method that shapes a request: it turns its
 * scalar fields into request bodies and switches to a multipart upload only when the avatar file
 * exists.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RequestBodyMapper
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.api.LoginApi
import com.baijiahulian.maodou.data.vo.CourseConfigCenterInfo
import com.baijiahulian.maodou.data.vo.ShareWordBean
import com.baijiahulian.maodou.data.vo.UserInfoData
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileRepo : IProfileRepo {


    private val loginApiLazy = lazy { BackendService.getInstance().createService(LoginApi::class.java) }
    private val loginApi: LoginApi get() = loginApiLazy.value


    override fun editUserInfo(
            uid: String,
            nickname: String,
            firstLogin: Int,
            gender: Int,
            year: Int,
            month: Int,
            file: File): Observable<UserEditResponseData> {
        // Numeric fields are sent as their decimal strings, so month 3 becomes "3" and every value
        // passes through RequestBodyMapper as text.
        val m = mutableMapOf<String, String>()
        m.put("uid", uid)
        m.put("nickname", nickname)
        m.put("firstLogin", firstLogin.toString())
        m.put("gender", gender.toString())
        m.put("year", year.toString())
        m.put("month", month.toString())
        val body = RequestBodyMapper.toRequestBodies(m)
        // If the file is missing, the request goes to the endpoint that takes no avatar part, so a
        // path that does not exist updates only the text fields.
        if (file.exists()) {
            val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            // The form field is named avatar_url and carries the file's own name, while its
            // content is sent as generic octet-stream.
            val part = MultipartBody.Part.createFormData("avatar_url", file.name, requestBody)
            return loginApi.editUserInfoWithAvatar(body, part).compose(ApiTransformer())
        } else {
            return loginApi.editUserInfo(body).compose(ApiTransformer())
        }

    }

    override fun getUserInfo(uid: String): Observable<UserInfoData> {
        return loginApi.getUserInfo(uid).compose(ApiTransformer())
    }

    override fun getCourseConfigCenter(uid: String): Observable<CourseConfigCenterInfo> {
        return loginApi.getCourseConfigCenter(uid).compose(ApiTransformer())
    }

    override fun setCourseConfigCenter(uid: String, num: String, unlockPattern: String): Observable<Any> {
        return loginApi.setCourseUnlockPattern(uid, num, unlockPattern).compose(ApiTransformer())
    }

    override fun oppoLoginOut(uid: String): Observable<HttpResponse<Any>> {
        return loginApi.oppoLoginOut(uid)
    }

    override fun getShareWord(shareId: Int?) : Observable<HttpResponse<ShareWordBean>> {
        return loginApi.getShareWord(shareId)
    }

    companion object {
        val instanc: IProfileRepo by lazy {
            ProfileRepo()
        }
    }
}
