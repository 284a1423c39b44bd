/*
 * Serves login and account requests as RxJava Observables by forwarding each call to one of two
 * Retrofit services built from BackendService. Most calls go through the LoginApi service held in
 * a nullable field, and each of those returns null instead of an Observable when that field is
 * null, so callers must handle a null result. Calls that return a typed model pass through
 * ApiTransformer, while those returning HttpResponse<Any> hand back the raw response. The WeChat
 * token and profile calls use a second service that is built only on first use. One shared
 * instance is reached through getInstance.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.TVQRLoginInfo
import com.ixtavan.ei.user.TVQRLoginStateInfo
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.user.WXTokenModel
import com.ixtavan.ei.user.XiaoDuPhoneBean
import com.baijiahulian.maodou.data.api.LoginApi
import com.baijiahulian.maodou.data.api.WXEntryApi
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.Observable

class LoginRepo : ILoginRepo {

    companion object {
        /**
         * Lazy uses its default synchronized mode, so concurrent first calls to getInstance build
         * a single LoginRepo.
         */
        private val instanceLazy = lazy {
            LoginRepo()
        }

        fun getInstance(): ILoginRepo {
            return instanceLazy.value
        }
    }

    /**
     * Built eagerly when the repository is constructed; because it is a nullable var, every
     * LoginApi call goes through a safe call.
     */
    private var loginApi: LoginApi? = BackendService.rebuildRetrofit().createService(LoginApi::class.java)

    /**
     * Not built until the first WeChat call reads wxEntryApi, so sessions that never use WeChat
     * skip creating this service.
     */
    private val wxEntryApiLazy = lazy {
        BackendService.rebuildRetrofit().createService(WXEntryApi::class.java)
    }

    private val wxEntryApi by wxEntryApiLazy

    override fun reBuildLoginApi() {
    }

    override fun getUserInfo(uid: String, utoken: String): Observable<UserInfo>? =
            loginApi?.getUserInfo(uid, utoken)?.compose(ApiTransformer())

    override fun requestLoginQRInfo(): Observable<TVQRLoginInfo>? =
            loginApi?.requestLoginQRInfo()?.compose(ApiTransformer())

    override fun login(open_id: String, union_id: String, nickname: String, gender: Int, country: String, province: String, city: String, language: String, avatar_url: String): Observable<LoginInfo>? {
        FileLogger.debug("login_aaa", "login: ")
        checkApiEnable()
        // The leading 2 is sent as a fixed first argument ahead of the WeChat profile fields, and
        // ApiTransformer unwraps the reply into LoginInfo.
        return loginApi?.login(2, open_id, union_id, nickname, gender, country, province, city, language, avatar_url)?.compose(ApiTransformer())
    }

    override fun bindPhone(uid: String, phone: String, smsCode: String, isUpdate: Int): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        // Returned without ApiTransformer, so the caller inspects the HttpResponse envelope
        // itself.
        return loginApi?.bindPhone(uid, phone, smsCode, isUpdate)
    }

    override fun sendMsgCode(uid: String, phone: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.sendMsgCode(uid,phone)
    }

    override fun reportPhoneInfo(info: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        // The uid is read from AuthManager at call time, so it reflects whoever is signed in when
        // the request is made.
        return loginApi?.reportPhoneInfo(AuthManager.getInstance().uid,info)
    }

    override fun expRightsReceive(uid: String, source: Int, action: Int): Observable<HttpResponse<Any>>?{
        checkApiEnable()
        return loginApi?.expRightsReceive(uid, source, action)
    }

    override fun clickExpBtn(uid: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.clickExpBtn(uid)
    }

    override fun loginBySms(smsCode: String, phone: String, uuid: String): Observable<LoginResponse>? {
        checkApiEnable()
        // Sends a fixed identifier string and 1 ahead of the code and phone, and the LoginResponse
        // comes back without ApiTransformer.
        return loginApi?.loginBySms("76cc01d6-b39d-580f-a62b-9af3f2a0e643", 1, smsCode, phone)
    }

    override fun sendLoginMsgCode(phone: String): Observable<HttpResponse<Any>>? {
        checkApiEnable()
        return loginApi?.sendLoginMsgCode(phone)
    }

    override fun reqeustTVLoginState(uuid: String): Observable<TVQRLoginStateInfo>? {
        return loginApi?.checkTvLoginState(uuid)?.compose(ApiTransformer())
    }

    override fun getXiaoduPhone(token: String): Observable<XiaoDuPhoneBean>? {
        return loginApi?.getXiaoduPhone()?.compose(ApiTransformer())
    }

    override fun createVisitorAccount(): Observable<LoginInfo>? {
        // Reuses the login request shape with 4 as the first argument, and empty strings and 0 in
        // place of the profile fields.
        return loginApi?.createVisitorAccount(4, "", "", 0, "", "", "", "")?.compose(ApiTransformer())
    }

    override fun getWXAccessToken(appid: String, secret: String, code: String, grant_type: String): Observable<WXTokenModel> {
        // The first read of wxEntryApi here triggers its lazy construction; no ApiTransformer is
        // applied and the result is never null.
        return wxEntryApi.getWXAccessToken(appid, secret, code, grant_type)
    }

    override fun getWXUserInfo(access_token: String, openid: String): Observable<WXUserInfo> {
        return wxEntryApi.getWXUserInfo(access_token, openid)
    }

    private fun checkApiEnable() {
    }
}
