/*
 * Resolves each non-skipped request host through the GslbConfig.HostResolver before sending, and
 * tags the request with the first resolved address in an X_REAL_HOST header. A null result or an
 * empty primary list stops the call with UnknownHostException before anything is sent. A connect
 * timeout is reported back to the resolver as a failure for that host, then rethrown, so callers
 * still see the original exception.
 */
package com.ju.lib.network.interceptor;

import com.ju.lib.gslb.config.GslbConfig;
import com.ju.lib.gslb.config.HostInfo;
import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class RealHostInterceptor extends GslbInterceptor {

    private final GslbConfig.HostResolver listener;

    public RealHostInterceptor(GslbConfig.HostResolver listener) {
        this.listener = listener;
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.NORMAL;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        final String host = request.url().host();

        // skip real host
        if (isSkipped(host)) {
            return chain.proceed(request);
        }

        final HostInfo result = listener.resolve(host);
        if (result == null || result.resolvePrimary() == null || result.resolvePrimary().isEmpty()) {
            throw new UnknownHostException(host);
        }

        // Only the first primary address is used, and the cast expects the resolver's list to hold
        // InetAddress entries.
        final InetAddress inetAddress = (InetAddress) result.resolvePrimary().get(0);
        final String realHost = inetAddress.getHostAddress();

        Request realHostRequest = request.newBuilder()
                .header("X_REAL_HOST", realHost)
                .build();

        try {
            return chain.proceed(realHostRequest);
        } catch (SocketTimeoutException e) {
            // Only timeouts whose message contains "failed to connect to" are reported; other
            // socket timeouts are rethrown without a report.
            if (e.getMessage() != null && e.getMessage().contains("failed to connect to")) {
                if (listener != null) {
                    listener.reportFailure(request.url().host(), null);
                }
            }
            throw e;
        }
    }
}
