/*
 * Passes app initialization to AppConfig and keeps the voice search token in memory, read and
 * written through the getter and setter below.
 */
package com.ixtavan.app.common

import android.app.Application
import com.ixtavan.ei.common.config.AppConfig

/**
 * 整个app 初始化的基本所有公共工具
 */
object Config2 {

    fun init(application: Application, appId: String) {
        AppConfig.init(application, appId)
    }

    /**
     * 语音搜索全局token
     */
    private var xiaoduToken: String = ""

    fun getXiaoduToken(): String {
        return xiaoduToken
    }

    fun setXiaoduToken(token: String) {
        xiaoduToken = token
    }
}
