/*
 * Fills in a missing Content-Length header before the request continues down the chain. When the
 * request has a body and the header is absent or empty (TextUtils.isEmpty covers both), the body's
 * own contentLength() is added to a rebuilt request. Requests without a body, or with a non-empty
 * header, pass through unchanged.
 */
package com.ju.lib.network.interceptor;

import android.text.TextUtils;

import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 自动补齐content length
 */
public class ContentLengthInterceptor extends GslbInterceptor {

    @Override
    protected InterceptorType getType() {
        return InterceptorType.SIGNATURE;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        final String contentLength = request.header("Content-Length");
        final RequestBody body = request.body();
        if (body != null && TextUtils.isEmpty(contentLength)) {
            long length = body.contentLength();
            StackLogger.debug("HTTP2.ContentLengthInterceptor", "body.length = " + length);
            request = request.newBuilder().addHeader("Content-Length", String.valueOf(length)).build();
        }
        return chain.proceed(request);
    }

}
