package com.baijiahulian.maodou.common

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.common.config.AppConfig

class AppConfigManager {
    companion object {

        private val keyForEnvironment = "environment"
        private val keyForOpenAll = "open_all"

        /**
         * Always reports 3; nothing stored under keyForEnvironment changes it.
         */
        val environment: Int
            get() = 3

        /** Environment 2 is beta; with environment fixed at 3 this is false. */
        fun isBetaEnvironment() = environment == 2

        // The value is persisted on write, but reads always report false
        var openAllCourse: Boolean = false
            get() = false
            set(value) {
                field = value
                sp.edit().putBoolean(keyForOpenAll, value).apply()
            }

        /**
         * Held in memory only, so it resets to false when the process restarts.
         */
        var isAudit: Boolean = false
        @JvmName("setAuditOf") fun setAudit(audit: Boolean) { isAudit = audit }

        /**
         * Built on first companion access, so AppConfig's application must already be set.
         */
        private val sp: SharedPreferences = AppConfig.getApplication()
                .getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)
    }
}
