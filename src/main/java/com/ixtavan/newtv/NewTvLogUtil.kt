/*
 * Uploads new-TV event logs through NewtvSdk only when the app ID from AppConfig is a new-TV
 * channel per ChannelCodes, and otherwise only writes a debug line. It also exposes SDK device
 * login.
 */
package com.ixtavan.newtv

import com.ixtavan.app.ChannelCodes
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import tv.newtv.ottsdk.NewtvSdk

/**
 * Description 新电视日志上报工具类
 */
object NewTvLogUtil {

    val instance: NewTvLogUtil get() = this

    /**
     * 新电视打点上传
     * @param content 内容ID
     * @param type 操作类型
     */
    fun logNewTvEvent(content: Int, type: String) {
        // For example, app ID huaweitv is skipped here even though ChannelCodes has a code entry
        // for it.
        if (!ChannelCodes.isNewTvChannel(AppConfig.getAppId())) {
            FileLogger.debug("NewTvLogUtil", "该渠道不需要审核上报")
            return
        }
        NewtvSdk.getInstance().logObj.logUpload(content, type)
        FileLogger.debug("NewTvLogUtil", "NEWTV LOG ==> $content|$type")
    }

    fun upload(content: Int, type: String) = logNewTvEvent(content, type)

    fun deviceLogin2(): String {
        val result = NewtvSdk.getInstance().loginObj.deviceLogin(0)
        return result
    }

}
