/*
 * Shared base of the fluent request builders. Header setters write into one RequestSink right
 * away, while subclass-specific parts are applied by applyTo only when execute() runs. The type
 * parameter plus self() let each setter return the concrete subclass for chaining.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.sign.SignatureVerifier;

public abstract class RequestBuilder<T extends RequestBuilder<?>> {
    private final Request.RequestSink headers = new Request.RequestSink();
    String url;
    private HttpClient client;
    public RequestBuilder(HttpClient client) {
        this.client = client;
    }

    public T setUrl(String url) {
        this.url = url;
        return self();
    }

    public T setHeader(String name, String value) {
        headers.set(name, value);
        return self();
    }

    public T addHeader(String name, String value) {
        headers.add(name, value);
        return self();
    }

    public T addHeaders(SignatureVerifier signatureVerifier) {
        headers.addHeaders(signatureVerifier);
        return self();
    }

    void applyTo(Request.RequestSink headers) {
        headers.setUrl(url);
    }

    abstract T self();
    public Response execute() throws HttpException {
        applyTo(headers);
        // Goes through HttpClient.execute, so this call blocks while requests are paused.
        return client.execute(headers.build());
    }

}
