package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.BaseModel
import com.ixtavan.ei.user.UserInfo

/**
 * The device's settings and flags that ConfigManager keeps across starts.
 */
class ConfigModel : BaseModel() {
    var nick_name: String = ""
    var activityCourseGuide: Int = 0
    var vodFlag: Int = 0
    var RNInterceptMap: MutableMap<String, ContainerBean> = mutableMapOf()
    var payPopMap: MutableMap<String, PayPopBean> = mutableMapOf()
    var missCount: Int = 0
    var missVersion: Int = 0
    var showWelcome: Boolean = true
    var showWelcome2: Boolean = true
    var payVersion: Int = 0
    var welcomeGuideFinished: Boolean = false
    /** Recording seconds of the four recording question types, as a_b_c_d */
    var recordDuringTime: String = "5_3_8_5"
    var memoryTreasureChest: Int = 0
    /** 0 none, 1 year card, 2 lifetime */
    var vipState: Int = 0
    var vipInvalidDate: String = ""
    var pairedReading: Int = 0
    var lastShowBuyNormalDialogTime: Long = 0
    /** Whether the privacy agreement was accepted */
    var privateProtocol: Boolean = false
    var firstPublish: Long = 0
    var picBookAutoSkip: Boolean = false
    var needNotify: Boolean = true
    var dir: String = ""
    var domain: String = ""
    var logReportFlag: Int = 0
    var appVersion: AppVersion = AppVersion()
    var logReportVersion: Long = 0
    var userOpenLogFlag: Int = 0
    var logCacheDays: Int = 7
    var visitor: UserInfo = UserInfo()
    /** The account's user tag, as the last sign-in gave it */
    var userTag: String = ""
}
