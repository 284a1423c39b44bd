package com.ju.lib.network.interceptor;

import android.text.TextUtils;

import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ac;
import okhttp3.u;

/**
 * 自动补齐content length
 */
public class ContentLengthInterceptor extends GslbInterceptor {

    @Override
    protected InterceptorType getType() {
        return InterceptorType.SIGNATURE;
    }

    @Override
    public ac intercept(final u.a_2 chain) throws IOException {
        aa request = chain.a();
        final String contentLength = request.a("Content-Length");
        final ab body = request.d();
        // Runs only when a body exists and the header is absent or empty. A Content-Length the
        // caller already set is never replaced.
        if (body != null && TextUtils.isEmpty(contentLength)) {
            long length = body.contentLength();
            StackLogger.debug("HTTP2.ContentLengthInterceptor", "body.length = " + length);
            // Whatever length the body reports is written verbatim.
            request = request.f().b("Content-Length", String.valueOf(length)).d();
        }
        return chain.a(request);
    }

}
