/*
 * Stand-in for the vendor HTTP library's client facade (not served anywhere; the code names it also
 * HttpManager): one HttpClient over the GslbConfig engine, its request builders, and the customer id
 * the vendor's analytics tag requests with.
 */
package com.ju.lib.network.http.client;

import com.ju.lib.gslb.config.GslbConfig;
import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.http.request.MethodRequestBuilder;
import com.ju.lib.http.request.SimpleRequestBuilder;

public final class AnalyticsAgent {
    private static volatile AnalyticsAgent instance;
    private static String customerId;
    private final HttpClient client;

    private AnalyticsAgent(GslbConfig engine) {
        client = new HttpClient(engine);
    }

    public static GslbConfig.Builder builder() {
        return new GslbConfig.Builder();
    }

    public static synchronized void init(GslbConfig engine) {
        instance = new AnalyticsAgent(engine);
    }

    public static synchronized AnalyticsAgent getInstance() {
        if (instance == null) {
            init(builder().build(false, null, null));
        }
        return instance;
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public SimpleRequestBuilder newRequest() {
        return new SimpleRequestBuilder(client);
    }

    public MethodRequestBuilder post() {
        return new MethodRequestBuilder(client, Request.HttpMethod.POST);
    }
}
