package com.ju.lib.network.interceptor.misc;

import com.ju.lib.network.http.gslb.interceptor.GslbCall;
import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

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
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Object tagObj = request.tag();
        // Requests without a CallTag are forwarded with their Host header untouched.
        if (tagObj instanceof GslbCall.CallTag) {
            // Discover any custom host mappings
            com.ju.lib.gslb.config.Request.HostMapping hostMapping = ((GslbCall.CallTag) tagObj).request.getHostMapping();
            // The mapped Host header applies only when the URL host equals the mapping's host. A
            // mapping for another host is ignored.
            if (hostMapping != null && request.url().host().equals(hostMapping.host)) {
                request = request.newBuilder().header("Host", hostMapping.hostHeader).build();
            } else {
                String actualHostHeader = request.header("Host");
                String requestHost = request.url().host();
                // Reset the Host header to the host of the URL

                if (!isSkipped(requestHost) && !requestHost.equals(actualHostHeader)) {
                    // Skipped hosts keep whatever Host header they carry. A header already equal
                    // to the URL host is not rebuilt.
                    request = request
                            .newBuilder()
                            .header("Host", request.url().host())
                            .build();
                }
            }
        }
        return chain.proceed(request);
    }
}
