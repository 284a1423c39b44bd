package com.ju.lib.network.interceptor;

import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * 在时间点（1531989526）前统一由https降级为http<br>
 */
public class HttpsDegradeInterceptor extends GslbInterceptor {

    /**
     * Seconds since the epoch, compared against System.currentTimeMillis() / 1000.
     */
    private final long cutoffTime;
    public HttpsDegradeInterceptor(){
        cutoffTime = 1531989526;
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.HTTPS_DEGRADE;
    }

    @Override
    public ac intercept(final u.a_2 chain) throws IOException {

        aa request = chain.a();
        final String url = request.a().toString();

        // 在此时间前https降级为http请求
        if (url.startsWith("https") && (System.currentTimeMillis() / 1000) < cutoffTime) {
            // Because the URL starts with "https", the first match is the scheme, so only the
            // scheme becomes "http".
            String udpateUrl = url.replaceFirst("https", "http");
            aa newRequest = request.f()
                    .a(udpateUrl)
                    .d();
            StackLogger.debug("HTTP2.HttpsReplaceInterceptor", "newRequest.url() ", newRequest.a());
            return chain.a(newRequest);
        }
        // From the cutoff on, every request passes through unchanged.
        return chain.a(request);
    }
}
