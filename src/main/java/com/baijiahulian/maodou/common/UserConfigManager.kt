/*
 * Stores a per-user flag for silent downloads that defaults to true. Every read and write goes
 * through a preferences file named after the current user ID, so each account keeps its own
 * setting.
 */
package com.baijiahulian.maodou.common

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication

class UserConfigManager {
    companion object {
        private val keyForShouldSilentDownload: String = "should_silent_download"

        /**
         * The getter ignores the backing field and reads the stored value each time, so switching
         * users changes the result at once.
         */
        var shouldSilentDownload: Boolean = true
            get() = sp.getBoolean(keyForShouldSilentDownload, true)
            set(value) {
                field = value
                sp.edit().putBoolean(keyForShouldSilentDownload, value).apply()
            }

        // Reads always go to the current user's preferences file
        private var sp: SharedPreferences = MainApplication.instance
                .getSharedPreferences("maodou_user_config", Context.MODE_PRIVATE)
            get() = MainApplication.instance
                    .getSharedPreferences("maodou_user_config_${AuthManager.instance.getUserId()}", Context.MODE_PRIVATE)
    }
}
