/*
 * Downgrades https URLs to http while the current time, in whole seconds since the epoch, is below
 * cutoffTime; from then on every request passes through unchanged. Only the URL changes.
 * replaceFirst rewrites the first "https" in the string, which for an https URL is its scheme, and
 * the headers are kept.
 */
package com.ju.lib.network.interceptor;

import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 在时间点（1531989526）前统一由https降级为http<br>
 */
public class HttpsDegradeInterceptor extends GslbInterceptor {

    private final long cutoffTime;
    public HttpsDegradeInterceptor(){
        cutoffTime = 1531989526;
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.HTTPS_DEGRADE;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        final String url = request.url().toString();

        // 在此时间前https降级为http请求
        if (url.startsWith("https") && (System.currentTimeMillis() / 1000) < cutoffTime) {
            String udpateUrl = url.replaceFirst("https", "http");
            Request newRequest = request.newBuilder()
                    .url(udpateUrl)
                    .build();
            StackLogger.debug("HTTP2.HttpsReplaceInterceptor", "newRequest.url() ", newRequest.url());
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }
}
