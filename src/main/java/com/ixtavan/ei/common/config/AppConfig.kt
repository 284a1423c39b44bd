/*
 * Holds process-wide settings: init stores the Application and appId that the getters need, and
 * the object also keeps a shared interceptor list and a main-looper Handler.
 */
package com.ixtavan.ei.common.config

import android.app.Application
import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor

object AppConfig {

    /** The form Java and most Kotlin callers use */
    @JvmField
    val instance = this


    private var application: Application? = null
    fun init(application: Application, appId: String) {
        this.application = application
        this.appId = appId
    }

    fun getApplication(): Application {
        return application
            ?: throw RuntimeException("Please init in Application#onCreate first.")
    }

    var appId: String = ""
        @JvmName("appIdValue") get
        private set
    fun getAppId(): String {
        // An empty appId counts as uninitialized, so calling init with an empty string still makes
        // this throw.
        if (appId.isEmpty()) {
            throw RuntimeException("Please init AppId in Application#onCreate first.")
        }
        return appId
    }


    private val interceptors = mutableListOf<Interceptor>()
    /**
     * Returns the live list, so additions through addInterceptor show up to anyone holding it.
     */
    fun getInterceptors() = interceptors
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }


    @get:JvmName("mainHandler")
    private val handler by lazy {
        Handler(
            Looper.getMainLooper()
        )
    }

    fun getHandler() = handler

    fun isTVNeedRecord(): Boolean = false

    /** The property form of isTVNeedRecord() */
    val isTVNeedRecord: Boolean
        @JvmName("tvNeedRecord") get() = isTVNeedRecord()
}
