/*
 * Stand-in for the vendor HTTP library's base of its OkHttp interceptors (not served anywhere):
 * hosts given as IP addresses are left alone, and replaceHost swaps the scheme and host of a URL.
 */
package com.ju.lib.network.http.gslb.interceptor;

import java.util.regex.Pattern;

import okhttp3.Interceptor;

public abstract class GslbInterceptor implements Interceptor {
    private static final Pattern IP = Pattern.compile("^[0-9.]+$|^\\[?[0-9a-fA-F:]+]?$");

    protected abstract InterceptorType getType();

    protected boolean isSkipped(String host) {
        return host == null || IP.matcher(host).matches();
    }

    /** target is a host or scheme://host[:port]; the path and query of url stay */
    protected String replaceHost(String url, String target) {
        String address = target.contains("://") ? target : url.replaceFirst("^([a-zA-Z]+://).*", "$1") + target;
        return url.replaceFirst("^[a-zA-Z]+://[^/?#]+", address.replaceAll("/+$", ""));
    }
}
