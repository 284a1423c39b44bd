/*
 * Logs the connection route, then request and response headers through an HttpLoggingInterceptor
 * set to HEADERS level. The delegate's lines reach StackLogger only when StackLogger.isLoggable()
 * is true. The delegate itself calls chain.proceed, so this class makes no proceed call of its
 * own.
 */
package com.ju.lib.network.interceptor.misc;

import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;

/**
 * 打印请求头日志的Interceptor
 */
public class LogInterceptor implements Interceptor {

    private final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            if (StackLogger.isLoggable()) {
                StackLogger.info("HTTP2.LogInterceptor", message);
            }
        }
    });

    public LogInterceptor() {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        StackLogger.info("HTTP2.LogInterceptor", "Connection: ", chain.connection() != null ? chain.connection().route().toString() : "null");
        return loggingInterceptor.intercept(chain);
    }
}
