/*
 * Stand-in for the vendor HTTP library's call (not served anywhere): the tag the engine puts on
 * each OkHttp request, so its interceptors find the library's Request and record the connection.
 */
package com.ju.lib.network.http.gslb.interceptor;

import com.ju.lib.gslb.config.GslbConfig;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;

public class GslbCall {
    final GslbConfig.Builder config;
    final GslbCall body;

    public GslbCall(GslbConfig.Builder config, GslbCall body) {
        this.config = config;
        this.body = body;
    }

    public static final class CallTag {
        public final Request request;
        public Response.ConnectionInfo connection;

        public CallTag(Request request) {
            this.request = request;
        }
    }
}
