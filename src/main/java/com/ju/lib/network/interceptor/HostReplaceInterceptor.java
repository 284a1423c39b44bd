/*
 * Points requests for hosts that need replacing at the domain returned by resolveDomain, and sends
 * every other request on unchanged. Hosts that isExcluded accepts, and hosts for which
 * needsReplace is false, are forwarded at once. Otherwise the URL is rebuilt through replaceHost,
 * and the Host header is set to the new host.
 */
package com.ju.lib.network.interceptor;

import com.ju.lib.network.http.gslb.interceptor.CustomInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;
import java.net.URL;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * 将第三方域名替换为解析后的域名
 */
public class HostReplaceInterceptor extends CustomInterceptor {

    public HostReplaceInterceptor(String host) {
        super(host);
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.THIRD_PARTY_DOMAIN_ADAPT;
    }

    @Override
    protected Response interceptCustom(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Set just before each chain.proceed inside the try, so the catch can tell the two kinds
        // of failure apart. Failures of the network call itself are rethrown as they are. Failures
        // while building the replacement request are printed and fall through to the proceed at
        // the end.
        boolean proceeding = false;
        try {
            HttpUrl httpUrl = request.url();
            String host = httpUrl.host();
            // 不是要拦截的host
            if (isExcluded(host)){
                proceeding = true;
                return chain.proceed(request);
            }
            if (!needsReplace(host)){
                proceeding = true;
                return chain.proceed(request);
            }

            // 替换域名
            String newUrl = replaceHost(httpUrl.toString(), resolveDomain(host));
            URL url = new URL(newUrl);
            request = request.newBuilder().url(url.toString()).header("Host", url.getHost()).build();
            StackLogger.info(getTag(), "intercept(), url = ", newUrl);
        } catch (Exception e) {
            if (proceeding && e instanceof IOException) {
                throw (IOException) e;
            }
            if (proceeding && e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            // Any failure before the request is sent, including a replacement URL that does not
            // parse, falls back to sending the original request.
            e.printStackTrace();
        }
        // Reached only when the rewrite finished or failed before any proceed call; the
        // early-return branches never get here.
        return chain.proceed(request);
    }

    @Override
    protected String getTag() {
        return "HTTP2.HostReplaceInterceptor";
    }
}
