package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.TVQRLoginInfo
import com.ixtavan.ei.user.TVQRLoginStateInfo
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.user.WXTokenModel
import com.ixtavan.ei.user.XiaoDuPhoneBean
import com.baijiahulian.maodou.data.vo.BindPhoneResponse
import com.baijiahulian.maodou.data.vo.InvitationCodeResponse
import com.baijiahulian.maodou.data.vo.WXQrAccessToken
import com.baijiahulian.maodou.data.vo.WXSdkTicket
import com.baijiahulian.maodou.data.vo.WXUserInfo
import com.baijiahulian.maodou.data.vo.WeiXinTicket
import com.baijiahulian.maodou.data.vo.WeiXinToken
import io.reactivex.Observable

/**
 * Most calls return a nullable Observable, so callers must null-check before subscribing. The
 * WeChat token, user-info and ticket calls and bindPhoneForLianyun return non-null streams.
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

    fun loginWithXiaomiUID(
        open_id: String, union_id: String, nickname: String,
        gender: Int, country: String, province: String, city: String, language: String,
        avatar_url: String, externalInfo: String
    ): Observable<LoginInfo>?

    /**
     * 获取授权微信access token
     */
    fun getWXAccessToken(
        appid: String, secret: String,
        code: String, grant_type: String
    ): Observable<WXTokenModel>

    /**
     * Unlike getWXAccessToken, this needs no authorization code, only appid, secret and
     * grant_type.
     */
    fun getAccessTokenForQrCode(appid: String, secret: String, grant_type: String): Observable<WXQrAccessToken>

    /**
     * Emits WXUserInfo, not a token model, and takes no secret.
     */
    fun updateWXAccessToken(appid: String, grant_type: String, access_token: String): Observable<WXUserInfo>

    fun getWXUserInfo(access_token: String, openid: String): Observable<WXUserInfo>

    fun getWXSdkTicket(access_token: String, type: Int): Observable<WXSdkTicket>

    /**
     * These two wrap their result in HttpResponse, unlike the WeChat calls above that emit the
     * bare model, so callers unwrap it first.
     */
    fun getWeiXinAccessionToken(): Observable<HttpResponse<WeiXinToken>>?

    fun getWeiXinApiTicket(): Observable<HttpResponse<WeiXinTicket>>?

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

    fun bindPhoneForLianyun(
        uid: String, phone: String, smsCode: String,
        externalUid: String, isUpdate: Int
    ): Observable<HttpResponse<Any>>

    /**
     * Emits BindPhoneResponse rather than the HttpResponse<Any> of bindPhone, and takes a token in
     * place of an SMS code.
     */
    fun bindPhoneBySdk(uid: String, token: String): Observable<BindPhoneResponse>?
    fun loginByBindPhoneSdk(shanyanToken: String): Observable<LoginResponse>?

    fun reportPhoneInfo(info: String): Observable<HttpResponse<Any>>?

    fun verifyInvitationCode(uid: String, invitationCode: String): Observable<InvitationCodeResponse>?

    fun reBuildLoginApi()

}
