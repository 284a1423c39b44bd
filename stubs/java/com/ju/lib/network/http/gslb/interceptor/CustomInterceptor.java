/*
 * Stand-in for the vendor HTTP library's interceptor bound to one host (not served anywhere): it
 * replaces other hosts by that one; IP addresses are left alone.
 */
package com.ju.lib.network.http.gslb.interceptor;

import java.io.IOException;

import okhttp3.Response;

public abstract class CustomInterceptor extends GslbInterceptor {
    private final String host;

    public CustomInterceptor(String host) {
        this.host = host;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return interceptCustom(chain);
    }

    protected abstract Response interceptCustom(Chain chain) throws IOException;

    protected abstract String getTag();

    protected boolean isExcluded(String host) {
        return isSkipped(host);
    }

    protected boolean needsReplace(String host) {
        return this.host != null && !this.host.equals(host);
    }

    protected String resolveDomain(String host) {
        return this.host;
    }
}
