package com.ju.lib.network.interceptor;

import com.ju.lib.gslb.config.GslbConfig;
import com.ju.lib.gslb.config.HostInfo;
import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * Resolves the URL host through the HostResolver and sends the first resolved address as text in
 * an X_REAL_HOST header. The URL itself is left unchanged.
 */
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
    public ac intercept(u.a_2 chain) throws IOException {

        aa request = chain.a();
        final String host = request.a().g();

        // skip real host
        if (isSkipped(host)) {
            return chain.a(request);
        }

        final HostInfo result = listener.resolve(host);
        // With no resolver result, or an empty address list, the request is never sent. The caller
        // gets UnknownHostException naming the original host.
        if (result == null || result.resolvePrimary() == null || result.resolvePrimary().isEmpty()) {
            throw new UnknownHostException(host);
        }

        final InetAddress inetAddress = (InetAddress) result.resolvePrimary().get(0);
        final String realHost = inetAddress.getHostAddress();

        aa realHostRequest = request.f()
                .a("X_REAL_HOST", realHost)
                .d();

        try {
            return chain.a(realHostRequest);
        } catch (SocketTimeoutException e) {
            // Only timeouts whose message contains "failed to connect to" are reported to the
            // resolver, against the original host. Every timeout is rethrown either way.
            if (e.getMessage() != null && e.getMessage().contains("failed to connect to")) {
                if (listener != null) {
                    listener.reportFailure(request.a().g(), null);
                }
            }
            throw e;
        }
    }
}
