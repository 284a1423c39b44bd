/*
 * Declares the login data calls as RxJava Observables: visitor accounts, WeChat sign-in, SMS codes
 * and SMS login, phone binding, TV QR login, trial rights and phone-info reporting. Every call
 * except reBuildLoginApi returns an Observable, and the caller subscribes to it for the result.
 * reBuildLoginApi returns nothing.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.TVQRLoginInfo
import com.ixtavan.ei.user.TVQRLoginStateInfo
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.user.WXTokenModel
import com.ixtavan.ei.user.XiaoDuPhoneBean
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.Observable

/**
 * Most calls return a nullable Observable, so callers must null-check before subscribing. The
 * WeChat token and user-info calls return non-null streams.
 */
interface ILoginRepo {
    /**
     * 创建游客账号
     */
    fun createVisitorAccount(): Observable<LoginInfo>?
    fun login(
        open_id: String, union_id: String, nickname: String,
        gender: Int, country: String, province: String, city: String, language: String,
        avatar_url: String
    ): Observable<LoginInfo>?

    /**
     * 获取授权微信access token
     */
    fun getWXAccessToken(
        appid: String, secret: String,
        code: String, grant_type: String
    ): Observable<WXTokenModel>

    /**
     * Takes the access token and openid as plain strings. The interface does not tie them to the
     * WXTokenModel that getWXAccessToken returns, so the caller has to pass them in.
     */
    fun getWXUserInfo(access_token: String, openid: String): Observable<WXUserInfo>

    /**
     * The calls from here on take their keys (uid, utoken, phone, uuid) as plain strings.
     * requestLoginQRInfo takes no arguments, so the caller must supply the uuid that
     * reqeustTVLoginState needs.
     */
    fun getUserInfo(uid: String, utoken: String): Observable<UserInfo>?
    fun sendMsgCode(uid: String, phone: String): Observable<HttpResponse<Any>>?
    fun sendLoginMsgCode(phone: String): Observable<HttpResponse<Any>>?
    fun loginBySms(smsCode: String, phone: String, uuid: String): Observable<LoginResponse>?
    fun bindPhone(uid: String, phone: String, smsCode: String, isUpdate: Int): Observable<HttpResponse<Any>>?

    fun reqeustTVLoginState(uuid: String): Observable<TVQRLoginStateInfo>?
    fun requestLoginQRInfo(): Observable<TVQRLoginInfo>?

    fun clickExpBtn(uid: String): Observable<HttpResponse<Any>>?

    fun getXiaoduPhone(token: String): Observable<XiaoDuPhoneBean>?

    fun expRightsReceive(uid: String, source: Int, action: Int): Observable<HttpResponse<Any>>?

    fun reportPhoneInfo(info: String): Observable<HttpResponse<Any>>?

    fun reBuildLoginApi()

}
