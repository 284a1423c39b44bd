/*
 * Keeps the signed-in user's session and app settings in a persisted model inherited from
 * BaseModelManager, reached through one lazily created shared instance. Each setter that touches
 * the model writes the value and then calls save, and the getters read back from the model rather
 * than from the private fields. Logout clears the user info, WeChat token and token, cleans the
 * model, opens the TV login screen unless the install channel matches, and then posts a
 * LogoutEvent on the default EventBus. Extra info and the training camp flag live only in memory
 * and are not saved.
 */
package com.ixtavan.ei.user

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.storage.BaseModelManager
import com.meituan.android.walle.WalleChannelReader
import org.greenrobot.eventbus.EventBus
import java.util.UUID

class AuthManager : BaseModelManager<AuthModel>(AuthModel::class.java) {
    /**
     * These copies are read from the model once, at construction, and the setters keep them in
     * step with the model.
     */
    private var appType = this.model.appType
    private var hostApi = this.model.hostApi
    private var showLevel = this.model.isShowLevel
    private var userInfo: UserInfo? = null
    private var wxTokenModel: WXTokenModel? = null
    private var phoneNumber = ""
    private var extInfo: Map<String, Any>? = null
    private var shouldShowTrainingCamp = false

    /**
     * Carries no data. Subscribers on the default EventBus get it as the last step of logout,
     * after the stored state is cleared.
     */
    class LogoutEvent

    companion object {
        @JvmStatic
        val instance: AuthManager by lazy { AuthManager() }

        /** The form Kotlin callers use (Java's getInstance() is the property's getter) */
        @JvmName("kotlinInstance")
        fun getInstance() = instance
    }

    fun logout() {
        setUserInfo(null)
        setWxTokenModel(null)
        this.model.token = null
        this.model.clean()
        FileLogger.debug("AuthManager", "apptype : ${getAppType()}  host : ${getHostApi()}  model : ${this.model}")
        // The login screen is skipped only when the Walle channel equals this exact string, but
        // the LogoutEvent is posted in either case.
        if(!channelCheck("xiaomily")){
            ARouter.getInstance()
                .build("/login/TVLoginActivity")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
        }
        EventBus.getDefault().post(LogoutEvent())
    }

    fun isLoggedIn(): Boolean {
        // Counts as logged in only with stored user info whose uid is non-empty, so info with a
        // uid of "" counts as logged out.
        return getUserInfo() != null && !getUserInfo()!!.uid.isNullOrEmpty()
    }

    fun getAppType(): Int {
        return this.model.appType
    }

    val appType2: Int get() = getAppType()

    fun setAppType(value: Int) {
        this.appType = value
        this.model.appType = value
        this.model.save()
    }

    fun getHostApi(): String {
        return this.model.hostApi
    }

    val hostApi2: String? get() = getHostApi()

    fun setHostApi(value: String) {
        this.hostApi = value
        this.model.hostApi = value
        this.model.save()
    }

    fun isShowLevel(): Int {
        return this.model.isShowLevel
    }

    fun setShowLevel(d: Int) {
        this.showLevel = d
        this.model.isShowLevel = d
        this.model.save()
    }

    fun getUserInfo(): UserInfo? {
        return this.model.userInfo
    }

    val userInfo2: UserInfo?
        @JvmName("userInfo2Value") get() = getUserInfo()

    fun setUserInfo(e: UserInfo?) {
        userInfo = e

        // Fields missing from the new user info are carried over from the stored one before it is
        // replaced; an empty phone and nickname take the previous values, or "" if none.
        if (e?.phone.isNullOrEmpty()) {
            e?.phone = this.model.userInfo?.phone ?: ""
        }
        if (e?.nickName.isNullOrEmpty()) {
            e?.nickName = this.model.userInfo?.nickName ?: ""
        }
        // A contentType of 0 counts as unset and is refilled from the previous user info, or 0.
        if (e != null && e.contentType == 0) {
            e.contentType = this.model.userInfo?.contentType ?: 0
        }
        // The model is saved only after the merge, so the stored copy keeps any carried-over
        // phone, nickname and contentType.
        this.model.userInfo = e
        this.model.save()
        // When the info or its userId is null, FileLogger.setUserId is not called.
        getUserInfo()?.userId?.let {
            FileLogger.setUserId(it)
        }

    }

    fun setWxTokenModel(f: WXTokenModel?) {
        this.wxTokenModel = f
        this.model.wxTokenModel = f
        this.model.save()
    }

    fun getPhoneNumber(): String {
        return this.model.phoneNumber
    }

    fun setPhoneNumber(value: String) {
        this.phoneNumber = value
        this.model.phoneNumber = value
        this.model.save()
    }

    fun getToken(): String {
        // A null token, as left by logout, is returned as "" so callers always get a non-null
        // string.
        return this.model.token ?: ""
    }

    val token2: String get() = getToken()

    fun setToken(token: String) {
        this.model.token = token
        this.model.save()
    }

    fun getUid(): String {
        return this.model.userInfo?.uid ?: ""
    }

    val uid: String
        @JvmName("uidValue") get() = getUid()

    fun getUserId(): String {
        return this.model.userInfo?.userId ?: ""
    }

    val userId: String
        @JvmName("userIdValue") get() = getUserId()

    fun getUserLevel(): Int {
        return this.model.userInfo?.level ?: 0
    }

    fun getDeviceId(): String {
        // The id is created on first use and saved, so later calls return the same UUID until the
        // stored value is emptied.
        if (this.model.deviceId.isNullOrEmpty()) {
            this.model.deviceId = UUID.randomUUID().toString()
            this.model.save()
        }
        return this.model.deviceId!!
    }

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
        // This needs the value under "isShow" to be a Double. For example, 1.0 gives true, while
        // 0.0 or a missing key gives false.
        return isShow != null && (isShow as Double > 0)
    }


    fun channelCheck(channel: String): Boolean{
        // Compares the application's Walle channel with the given name, so a null channel never
        // matches.
        return WalleChannelReader.getChannel(AppConfig.getApplication()) == channel
    }

    fun isLoginChannel(channel: String) = channelCheck(channel)

    fun channelTvCheck(channel: String): Boolean{
        return true
    }
}
