package com.ixtavan.ei.user

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.storage.BaseModelManager
import com.h.a.a.g_2
import org.greenrobot.eventbus.EventBus
import java.util.UUID

class AuthManager : BaseModelManager<AuthModel>(AuthModel::class.java) {
    private var appType = this.model.appType
    private var hostApi = this.model.hostApi
    private var showLevel = this.model.isShowLevel
    private var userInfo: UserInfo? = null
    private var wxTokenModel: WXTokenModel? = null
    private var phoneNumber = ""
    private var extInfo: Map<String, Any>? = null
    private var shouldShowTrainingCamp = false

    class LogoutEvent

    companion object {
        @JvmStatic
        val instance: AuthManager by lazy { AuthManager() }
    }

    fun logout() {
        setUserInfo(null)
        setWxTokenModel(null)
        this.model.clean()
        FileLogger.debug("AuthManager", "apptype : ${getAppType()}  host : ${getHostApi()}  model : ${this.model}")
        // On the "xiaomily" channel no login screen is opened, but the logout event is still
        // posted.
        if(!channelCheck("xiaomily")){
            ARouter.getInstance()
                .build("/login/TVLoginActivity")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
        }
        EventBus.getDefault().post(LogoutEvent())
    }

    fun isLoggedIn(): Boolean {
        return getUserInfo() != null && !getUserInfo()!!.a().isNullOrEmpty()
    }

    fun getAppType(): Int {
        return this.model.appType
    }

    fun setAppType(value: Int) {
        this.appType = value
        this.model.appType = value
    }

    fun getHostApi(): String {
        return this.model.hostApi
    }

    fun setHostApi(value: String) {
        this.hostApi = value
        this.model.hostApi = value
    }

    fun isShowLevel(): Int {
        return this.model.isShowLevel
    }

    fun setShowLevel(d: Int) {
        this.showLevel = d
        this.model.isShowLevel = d
    }

    fun getUserInfo(): UserInfo? {
        return this.model.userInfo
    }

    fun setUserInfo(e: UserInfo?) {
        userInfo = e

        // Fields missing from the new user info are carried over from the stored one before it is
        // replaced; empty o() and p() take the previous values, or "" if none.
        if (e?.o().isNullOrEmpty()) {
            e?.c(this.model.userInfo?.o() ?: "")
        }
        if (e?.p().isNullOrEmpty()) {
            e?.d(this.model.userInfo?.p() ?: "")
        }
        // A q() of 0 counts as unset and is refilled from the previous user info, or 0.
        if (e != null && e.q() == 0) {
            e.c(this.model.userInfo?.q() ?: 0)
        }
        // Storing must come after the carry-over above, which reads the old value; passing null
        // clears it.
        this.model.userInfo = e
        getUserInfo()?.b()?.let {
            FileLogger.setUserId(it)
        }

    }

    fun setWxTokenModel(f: WXTokenModel?) {
        this.wxTokenModel = f
        this.model.wxTokenModel = f
    }

    fun getPhoneNumber(): String {
        return this.model.phoneNumber
    }

    fun setPhoneNumber(value: String) {
        this.phoneNumber = value
        this.model.phoneNumber = value
    }

    fun getToken(): String {
        return this.model.token ?: ""
    }

    fun getUid(): String {
        return this.model.userInfo?.a() ?: ""
    }

    fun getUserId(): String {
        return this.model.userInfo?.b() ?: ""
    }

    fun getUserLevel(): Int {
        return this.model.userInfo?.k() ?: 0
    }

    fun getDeviceId(): String {
        // The id is created once and kept in the model, so later calls return the same value while
        // the model holds it.
        if (this.model.deviceId.isNullOrEmpty()) {
            this.model.deviceId = UUID.randomUUID().toString()
        }
        return this.model.deviceId!!
    }

    /**
     * Kept only in this instance, not written to the model.
     */
    fun setExtInfo(h: Map<String, Any>?) {
        this.extInfo = h
    }

    fun getExtInfo(): Map<String, Any> {
        return this.extInfo ?: mapOf()
    }

    fun setShouldShowTrainingCamp(i: Boolean) {
        this.shouldShowTrainingCamp = i
    }


    fun getFirstLogin(): Boolean {
        val isShow = getExtInfo()["isShow"]
        // A non-null "isShow" must be a Double; any other type throws ClassCastException.
        return isShow != null && (isShow as Double > 0)
    }


    fun channelCheck(channel: String): Boolean{
        return g_2.a(AppConfig.application) == channel
    }

    fun channelTvCheck(channel: String): Boolean{
        return true
    }
}
