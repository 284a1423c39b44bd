/*
 * Base for builders that send URL parameters: putParam and addParams collect them, and a later
 * value for the same key replaces the earlier one. applyTo does not call the base version; it
 * forces GET and hands url plus the parameters to setUrlWithParams.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.Request;
import java.util.HashMap;
import java.util.Map;

public abstract class ParamsRequestBuilder<T extends ParamsRequestBuilder<?>> extends RequestBuilder<T> {
    private Map<String, String> params = new HashMap<>();

    public ParamsRequestBuilder(HttpClient client) {
        super(client);
    }

    public T addParams(Map<String, String> params) {
        this.params.putAll(params);
        return self();
    }

    public T putParam(String key, String value) {
        this.params.put(key, value);
        return self();
    }

    @Override
    void applyTo(Request.RequestSink headers) {
        headers.get();
        headers.setUrlWithParams(url, params);
    }
}
