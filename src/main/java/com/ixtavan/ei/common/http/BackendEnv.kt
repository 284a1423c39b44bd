/*
 * Holds the selected backend API address as a BaseModel, with host constants for each environment
 * and a single shared instance loaded from preferences storage. Assigning apiUrl logs the new
 * value and calls save() each time.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.storage.BaseModel
import com.ixtavan.ei.common.storage.PreferencesStorage

/**
 * 保存后台环境配置，比如api地址
 *
 */
class BackendEnv: BaseModel() {
    companion object {

        // APP后台相关api host
        const val ONLINE = "https://app.backend.example"
        const val BETA = "https://beta-app.backend.example"
        const val TEST = "https://test-app.backend.example"
        /**
         * DEVELOP and TEST name the same host, as do POEM_DEVELOP and POEM_TEST.
         */
        const val DEVELOP = "https://test-app.backend.example"

        const val POEM_ONLINE = "https://api.backend.example"
        const val POEM_BETA = "https://beta-api.backend.example"
        const val POEM_TEST = "https://test-api.backend.example"
        const val POEM_DEVELOP = "https://test-api.backend.example"

        const val POEM_ONLINE_NEWTV = "https://api.tv.tvpartner.example"
        const val POEM_DEVELOP_NEWTV = "http://test-api.tv.tvpartner.example"
        const val POEM_BETA_NEWTV = "https://beta-api.backend.example"
        const val POEM_TEST_NEWTV = "https://api.tv.tvpartner.example"


        const val API_HOST_SUFFIX = "tvpartner.example"


        // LOG日志
        const val LOG_ONLINE          = "https://log.backend.example/logan/upload.json"
        const val LOG_TEST            = "https://test-log.backend.example/logan/upload.json"
        const val LOG_ONLINE_NEWTV    = "https://log.tv.tvpartner.example/logan/upload.json"


        /**
         * Loaded on first access. The !! throws if findModel returns null, so storage must supply
         * a BackendEnv before anything reads it.
         */
        val instance: BackendEnv by lazy {
            PreferencesStorage.instance.findModel(BackendEnv::class.java)!!
        }

        /** The forms Kotlin callers use (Java's getInstance() is the property's getter) */
        @JvmName("kotlinInstance")
        fun getInstance() = instance

        fun current() = instance
    }

    /**
     * Defaults to POEM_ONLINE_NEWTV until a stored or assigned value replaces it. Every assignment
     * logs and saves, even if the value is unchanged.
     */
    var apiUrl: String = POEM_ONLINE_NEWTV
        set(value) {
            field = value
            FileLogger.debug("BackendEnv", "apiUrl : $apiUrl")
            save()
        }
}
