/*
 * Holds one process-wide Retrofit setup for the backend. On first access to instance, init reads
 * the API URL from BackendEnv and builds two OkHttpClients that carry AppConfig's interceptors
 * plus BASIC logging to FileLogger. It then builds two Retrofit objects from createRetrofit.
 * Later, rebuildRetrofit swaps in new Retrofit objects for a changed environment URL while keeping
 * the same HTTP clients.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.logging.FileLogger
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class BackendService {

    private var apiUrl: String
    private var okHttpClient: OkHttpClient
    var retrofit: Retrofit

    private var okHttpClientMaodou: OkHttpClient
    var retrofitMaodou: Retrofit

    /**
     * Builds Retrofit again on the current BackendEnv URL, after the environment has changed.
     */
    fun rebuildRetrofit() {
        apiUrl = BackendEnv.getInstance().apiUrl
        // Services made earlier by createService stay bound to the old Retrofit, so callers must
        // create them again to reach the new URL.
        retrofit = createRetrofit().build()
        retrofitMaodou = createRetrofit().build()
    }

    fun <S> createService(serviceClass: Class<S>): S {
        // Logs both the current environment URL and this Retrofit's base URL, so a mismatch after
        // an environment change shows up in the log.
        FileLogger.debug("okhttp", "createService " + serviceClass.getName() + "  api : " + BackendEnv.getInstance().apiUrl + "  " + this.retrofit.baseUrl())
        return retrofit.create(serviceClass)
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val interceptors = AppConfig.getInterceptors()
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }

        // Added after AppConfig's interceptors, so it logs each request as those interceptors have
        // already changed it.
        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> FileLogger.debug("okhttp", message) })
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
        builder.addInterceptor(logging)
        builder.connectTimeout(15, TimeUnit.SECONDS)
        return builder.build()
    }

    private fun createRetrofit(): Retrofit.Builder {
        val gsonBuilder: GsonBuilder = GsonBuilder()

        // Service interfaces are checked on their first method call rather than in create, and
        // Gson uses its default settings.
        return Retrofit.Builder()
                .validateEagerly(false)
                .baseUrl(apiUrl)
                .callFactory(BackendUrlCallFactory(okHttpClient))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                        GsonConverterFactory.create(
                                gsonBuilder.create())
                )
    }

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
         * instance.
         */
        val instance: BackendService by lazy { BackendService() }

        /** The forms Kotlin callers use (Java's getInstance() is the property's getter) */
        @JvmName("kotlinInstance")
        fun getInstance() = instance

        fun getInstanceLazy() = instance

        fun rebuildRetrofit() = instance.apply { rebuildRetrofit() }
    }

    /**
     * apiUrl and okHttpClient must be assigned before createRetrofit runs, since it reads both.
     */
    init {
        apiUrl = BackendEnv.getInstance().apiUrl
        okHttpClient = createHttpClient()
        retrofit = createRetrofit().build()
        okHttpClientMaodou = createHttpClient()
        retrofitMaodou = createRetrofit().build()
    }
}
