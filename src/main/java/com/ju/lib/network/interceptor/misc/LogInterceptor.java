package com.ju.lib.network.interceptor.misc;

import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.u;

/**
 * 打印请求头日志的Interceptor
 */
public class LogInterceptor implements u {

    private final okhttp3.a.a_2 loggingInterceptor = new okhttp3.a.a_2(new okhttp3.a.a_2.b_2() {
        @Override
        public void a(String message) {
            // Each line is dropped unless StackLogger is loggable.
            if (StackLogger.isLoggable()) {
                StackLogger.info("HTTP2.LogInterceptor", message);
            }
        }
    });

    public LogInterceptor() {
        // The level is fixed once here to HEADERS.
        loggingInterceptor.a(okhttp3.a.a_2.a_3.HEADERS);
    }

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        // When none is available, the literal "null" is logged.
        StackLogger.info("HTTP2.LogInterceptor", "Connection: ", chain.b().a() != null ? chain.b().a().toString() : "null");
        return loggingInterceptor.intercept(chain);
    }
}
