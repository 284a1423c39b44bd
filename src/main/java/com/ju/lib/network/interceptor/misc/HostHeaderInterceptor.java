package com.ju.lib.network.interceptor.misc;

import com.ju.lib.gslb.config.Request;
import com.ju.lib.network.http.gslb.interceptor.GslbCall;
import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * Sets the {@code Host} header to the value given by the host mapping of the {@link Request}
 * when the mapped host matches the request host; otherwise resets it to the host of the URL.
 */
public class HostHeaderInterceptor extends GslbInterceptor {

    @Override
    protected InterceptorType getType() {
        return InterceptorType.NORMAL;
    }

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        aa request = chain.a();
        Object tagObj = request.e();
        // Requests without a CallTag are forwarded with their Host header untouched.
        if (tagObj instanceof GslbCall.CallTag) {
            // Discover any custom host mappings
            Request.HostMapping hostMapping = ((GslbCall.CallTag) tagObj).request.getHostMapping();
            // The mapped Host header applies only when the URL host equals the mapping's host. A
            // mapping for another host is ignored.
            if (hostMapping != null && request.a().g().equals(hostMapping.host)) {
                request = request.f().a("Host", hostMapping.hostHeader).d();
            } else {
                String actualHostHeader = request.a("Host");
                String requestHost = request.a().g();
                // Reset the Host header to the host of the URL

                if (!isSkipped(requestHost) && !requestHost.equals(actualHostHeader)) {
                    // Skipped hosts keep whatever Host header they carry. A header already equal
                    // to the URL host is not rebuilt.
                    request = request
                            .f()
                            .a("Host", request.a().g())
                            .d();
                }
            }
        }
        return chain.a(request);
    }
}
