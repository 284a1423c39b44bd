/*
 * Collects the device, OS, app version and channel values that ApiInterceptor adds to requests.
 * Device id and model stay empty until ConfigManager's privateProtocol2 flag is true. Their
 * getters retry on each read until a value is cached, while the other values are fixed when the
 * object is first used.
 */
package com.ixtavan.ei.common.http

import android.os.Build
import android.provider.Settings
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.config.ConfigManager
import com.meituan.android.walle.WalleChannelReader

object CommonParams {
    private val osType = 3

    var deviceId: String = ""
        get() {
            if (field.isEmpty()) {
                if (ConfigManager.instance.privateProtocol2) {
                    field =
                        Settings.Secure.getString(
                            AppConfig.getApplication().contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                }
            }
            return field
        }

    var deviceModel: String = ""
        get() {
            if (field.isEmpty()) {
                if (ConfigManager.instance.privateProtocol2) {
                    field = Build.MODEL
                }
            }
            return field
        }

    val osVersion = Build.VERSION.RELEASE

    /**
     * Falls back to the app id when the walle channel reader returns null.
     */
    val channel = (WalleChannelReader.getChannel(AppConfig.getApplication())
        ?: AppConfig.getAppId())

    val appVersion = "3.9.03"

    val appVersionCode = 3903

    val appType = 2

    /**
     * Returns a new map on each call, so callers may change it freely. did and deviceModel are
     * empty strings if read before the flag is set.
     */
    fun toMap(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        // 操作系统类型
        map["os"] = osType.toString()
        // 操作系统版本
        map["osVer"] = osVersion
        // 客户端版本号
        map["appVerint"] = appVersionCode.toString()
        // 渠道号
        map["appId"] = channel
        // APP版本（三段式）
        map["appVer"] = appVersion
        // 设备id
        map["did"] = deviceId
        // 设备型号
        map["deviceModel"] = deviceModel
        // app 类型
        map["apptype"] = appType.toString()
        return map
    }
}
