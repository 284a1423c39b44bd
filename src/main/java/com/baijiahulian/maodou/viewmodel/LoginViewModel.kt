/*
 * Wraps login repository calls as RxJava Observables for the UI layer. The WeChat login chains
 * three requests: exchange an authorization code for a token, fetch the WeChat profile, then log
 * in to the server. Each reply is stored in AuthManager, ConfigManager and CourseManager as a side
 * effect, and only when the returned Observable is subscribed. The other methods hand calls
 * through to the repository. Several replace a null repository result with an Observable that
 * never emits.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.ixtavan.ei.user.LoginResponse
import com.ixtavan.ei.user.TVQRLoginInfo
import com.ixtavan.ei.user.TVQRLoginStateInfo
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.user.XiaoDuPhoneBean
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.data.repo.ILoginRepo
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.wxapi.WeChatConstants
import com.baijiahulian.maodou.ui.manager.CourseManager
import io.reactivex.Observable

/**
 * The repository is supplied by the constructor, but the second and third steps of login call
 * LoginRepo.getInstance() directly instead.
 */
class LoginViewModel constructor(
    private val loginRepo: ILoginRepo
) :
    BaseViewModel() {
    fun login(code:String): Observable<LoginInfo> {
        // Sends the code with the "authorization_code" grant type. doOnNext stores the token model
        // before flatMap starts the profile request, so the token is in AuthManager by the time
        // the next step runs.
        return loginRepo.getWXAccessToken(WeChatConstants.APP_ID, WeChatConstants.APP_Secret, code, "authorization_code").doOnNext {
            AuthManager.getInstance().setWxTokenModel(it)
            // the token model carries the access token, so only its arrival is logged
            FileLogger.debug("7777777", "WXTokenModel received")
        }.flatMap {
            LoginRepo.getInstance().getWXUserInfo(it.accessToken, it.openId)
        }.flatMap {
            // The WeChat profile fields are passed on together with the fixed arguments as they
            // stand; the resulting user info feeds the doOnNext below.
            LoginRepo.getInstance().login(it.openId, it.unionId, it.nickName, 0, it.country, it.province, it.city, "777", it.headImgUrl)
        }.doOnNext {
            AuthManager.getInstance().setUserInfo(it.userInfo)
            // Logged before the assignment on the next line, so the log shows the previously saved
            // userTag followed by the value the server returned.
            FileLogger.debug("LoginViewModel", "userTag 之前本地保存值：" + ConfigManager.getInstance().userTag)
            ConfigManager.getInstance().userTag = it.userInfo.userTag
            FileLogger.debug("LoginViewModel", "userTag 接口返回值：" + it.userInfo.userTag)
            // The stored values all come from the same server reply, and each is written only if
            // every earlier request in the chain succeeded.
            CourseManager.getInstance().setCourseType(it.userInfo.courseType)
            FileLogger.debug("LoginViewModel", "whether_phone 接口返回值：" + it.userInfo.loginConfig.whetherPhone)
            ConfigManager.getInstance().whether_phone = it.userInfo.loginConfig.whetherPhone
            FileLogger.debug("LoginViewModel", "firstLogin 接口返回值：" + it.userInfo.firstLogin)
            ConfigManager.getInstance().firstLogin = it.userInfo.firstLogin
            FileLogger.debug("LoginViewModel", "stagy 接口返回值：" + it.userInfo.loginConfig.stagy)
            ConfigManager.getInstance().stagy = it.userInfo.loginConfig.stagy
            FileLogger.debug("LoginViewModel", "nickName 接口返回值：" + it.userInfo.nickName)
            ConfigManager.getInstance().nick_name = it.userInfo.nickName
        }
    }

    fun getXiaoDuPhone(token: String): Observable<XiaoDuPhoneBean>? {
        return loginRepo.getXiaoduPhone(token)
    }

    fun bindPhone(uid:String,phone:String,smsCode:String,isUpdate:Int): Observable<HttpResponse<Any>> {
        // Observable.create with an empty body never emits, completes or errors, so a null
        // repository result leaves subscribers waiting instead of failing.
        return loginRepo.bindPhone(uid, phone, smsCode, isUpdate)?:Observable.create<HttpResponse<Any>> {

        }
    }

    fun sendMsgCode(uid:String,phone:String): Observable<HttpResponse<Any>> {
        return loginRepo.sendMsgCode(uid, phone)?:Observable.create<HttpResponse<Any>> {

        }
    }

    fun reportPhoneInfo(info:String): Observable<HttpResponse<Any>> {
        return loginRepo.reportPhoneInfo(info)?:Observable.create<HttpResponse<Any>> {

        }
    }

    fun expRightsReceive(source:Int,action:Int): Observable<HttpResponse<Any>> {
        // Reads the uid held by AuthManager at call time rather than taking it as an argument.
        return loginRepo.expRightsReceive(AuthManager.getInstance().uid,source,action)?:Observable.create<HttpResponse<Any>> {

        }
    }

    fun clickExpBtn(): Observable<HttpResponse<Any>> {
        return loginRepo.clickExpBtn(AuthManager.getInstance().uid)?:Observable.create<HttpResponse<Any>> {

        }
    }
    fun sendLoginMsgCode(phone:String): Observable<HttpResponse<Any>> {
        return loginRepo.sendLoginMsgCode(phone)?:Observable.create<HttpResponse<Any>> {

        }
    }

    fun loginBySms(smsCode:String,phone:String,uuid:String): Observable<LoginResponse> {
        return loginRepo.loginBySms(smsCode, phone, uuid)?:Observable.create<LoginResponse> {

        }
    }
    /**
     * The nullable result is returned unchanged, so callers must handle null here and in the
     * pass-throughs below.
     */
    fun requestLoginQRInfo(): Observable<TVQRLoginInfo>? {
        return loginRepo.requestLoginQRInfo()
    }

    fun reqeustTVLoginState(uuid:String): Observable<TVQRLoginStateInfo>? {
        return loginRepo.reqeustTVLoginState(uuid)
    }

    fun getUserInfo(uid:String,utoken:String): Observable<UserInfo>? {
        return loginRepo.getUserInfo(uid,utoken)
    }

    fun createVisitorAccount(): Observable<LoginInfo>? {
        return loginRepo.createVisitorAccount()
    }
    companion object{
        const val TAG = "LoginViewModel"
    }
}
