/*
 * Holds app-wide settings behind one shared manager and exposes each as a property. Most
 * properties take their start value from the inherited model when the manager is built. Assigning
 * one updates its own field, copies the value into the model and calls save, so field and model
 * agree only while writes go through this class. A few values are read live from the user held by
 * AuthManager, and some live in memory only. updateUserInfo copies what a sign-in brings into
 * these properties.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo

class ConfigManager : BaseModelManager<ConfigModel>(ConfigModel::class.java) {

    companion object {
        @JvmStatic
        val instance: ConfigManager by lazy { ConfigManager() }

        /** The form Kotlin callers use (Java's getInstance() is the property's getter) */
        @JvmName("kotlinInstance")
        fun getInstance() = instance
    }

    /**
     * Read once when the manager is built and never saved. A user who signs in later does not
     * change it, and with no user it stays 0.
     */
    var contentType: Int = AuthManager.getInstance().userInfo2?.contentType ?: 0

    // Read from the logged-in user; the stored value is only written, never returned
    var firstLogin: Int = 1
        get() = AuthManager.getInstance().userInfo2?.loginInfo?.firstLogin ?: 1

    /**
     * Never copied into the model or saved, so it starts at 0 on each launch until updateUserInfo
     * sets it.
     */
    var whether_phone: Int = 0

    /** Whether this login must bind a phone (1), under the name the login screens read it */
    var userLevel: Int by this::whether_phone

    /**
     * The getter always asks AuthManager, not the field. With no signed-in user it reads "" even
     * right after a set.
     */
    var nick_name: String = ""
        get() = AuthManager.getInstance().userInfo2?.nickName ?: ""
        set(value) {
            field = value
            model.nick_name = value
            model.save()
            // Also updating the live user makes the getter return the new name at once. With no
            // user this step is skipped, but the model still keeps the name.
            AuthManager.getInstance().userInfo2?.nickName = value
        }

    /** The child's nickname, under the name the login screens read it */
    var userName: String by this::nick_name

    /** The signed-in user's id as a number, 0 when there is none */
    val userId: Int get() = AuthManager.getInstance().getUserId().toIntOrNull() ?: 0


    /**
     * Like whether_phone, this is held in memory only and filled by updateUserInfo.
     */
    var stagy: String = ""

    /**
     * Each setter from here on follows the same order: field, then model, then save. Every
     * assignment therefore costs one save.
     */
    var userTag: String = model.userTag
        set(value) {
            field = value
            model.userTag = value
            model.save()
        }

    var activityCourseGuide: Int = model.activityCourseGuide
        set(value) {
            field = value
            model.activityCourseGuide = value
            model.save()
        }

    var vodFlag: Int = model.vodFlag
        set(value) {
            field = value
            model.vodFlag = value
            model.save()
        }

    /**
     * Only replacing the whole map goes through the setter and saves. Adding or removing entries
     * in place never triggers a save.
     */
    var RNInterceptMap: MutableMap<String, ContainerBean> = model.RNInterceptMap
        set(value) {
            field = value
            model.RNInterceptMap = value
            model.save()
        }

    var payPopMap: MutableMap<String, PayPopBean> = model.payPopMap
        set(value) {
            field = value
            model.payPopMap = value
            model.save()
        }

    var missCount: Int = model.missCount
        set(value) {
            field = value
            model.missCount = value
            model.save()
        }

    var missVersion: Int = model.missVersion
        set(value) {
            field = value
            model.missVersion = value
            model.save()
        }

    var showWelcome: Boolean = model.showWelcome
        set(value) {
            field = value
            model.showWelcome = value
            model.save()
        }

    var showWelcome2: Boolean = model.showWelcome2
        set(value) {
            field = value
            model.showWelcome2 = value
            model.save()
        }

    var payVersion: Int = model.payVersion
        set(value) {
            field = value
            model.payVersion = value
            model.save()
        }

    var welcomeGuideFinished: Boolean = model.welcomeGuideFinished
        set(value) {
            field = value
            model.welcomeGuideFinished = value
            model.save()
        }

    var recordDuringTime: String = model.recordDuringTime
        set(value) {
            field = value
            model.recordDuringTime = value
            model.save()
        }

    /**
     * Taken from the model once and given no setter, so it stays fixed for the manager's lifetime.
     */
    val memoryTreasureChest: Int = model.memoryTreasureChest

    var vipState: Int = model.vipState
        set(value) {
            field = value
            model.vipState = value
            model.save()
        }

    var vipInvalidDate: String = model.vipInvalidDate
        set(value) {
            field = value
            model.vipInvalidDate = value
            model.save()
        }

    var pairedReading: Int = model.pairedReading
        set(value) {
            field = value
            model.pairedReading = value
            model.save()
        }

    private val lastShowBuyNormalDialogTime: Long = model.lastShowBuyNormalDialogTime

    /**
     * Kept in memory only; every new manager starts with a fresh SpeechConfig.
     */
    var speechConfig: SpeechConfig = SpeechConfig()

    var privateProtocol: Boolean = model.privateProtocol
        set(value) {
            field = value
            model.privateProtocol = value
            model.save()
        }

    /**
     * Both names share one property, so setting either saves privateProtocol.
     */
    var privateProtocol2: Boolean by this::privateProtocol

    private val firstPublish: Long = model.firstPublish

    var picBookAutoSkip: Boolean = model.picBookAutoSkip
        set(value) {
            field = value
            model.picBookAutoSkip = value
            model.save()
        }


    private val needNotify: Boolean = model.needNotify

    var dir: String = model.dir
        set(value) {
            field = value
            model.dir = value
            model.save()
        }
    var domain: String = model.domain
        set(value) {
            field = value
            model.domain = value
            model.save()
        }

    var logReportFlag: Int = model.logReportFlag
        set(value) {
            field = value
            model.logReportFlag = value
            model.save()
            // Turning reporting off also clears userOpenLogFlag through its own setter, so the
            // model is saved twice, once per flag. Setting the flag back to 1 leaves
            // userOpenLogFlag at 0.
            if (value == 0) {
                userOpenLogFlag = 0
            }
        }

    private val appVersion: AppVersion = model.appVersion

    var logReportVersion: Long = model.logReportVersion
        set(value) {
            field = value
            model.logReportVersion = value
            model.save()
        }

    var userOpenLogFlag: Int = model.userOpenLogFlag
        set(value) {
            field = value
            model.userOpenLogFlag = value
            model.save()
        }

    /**
     * No custom setter, so assignments change memory only and are not saved.
     */
    var logCacheDays: Int = model.logCacheDays

    /**
     * Only reassigning the whole UserInfo saves it. Editing its fields in place is not saved.
     */
    var visitor: UserInfo = model.visitor
        set(value) {
            field = value
            model.visitor = value
            model.save()
        }

    /** Keeps what this manager holds of the user [userInfo], as a sign-in does */
    fun updateUserInfo(userInfo: UserInfo) {
        // userTag and nick_name each save the model, while whether_phone and stagy change memory
        // only. A null nickName becomes "", which also overwrites the live user's name.
        userTag = userInfo.userTag ?: ""
        whether_phone = userInfo.loginConfig.whetherPhone
        firstLogin = userInfo.firstLogin
        stagy = userInfo.loginConfig.stagy ?: ""
        nick_name = userInfo.nickName ?: ""
    }
}
