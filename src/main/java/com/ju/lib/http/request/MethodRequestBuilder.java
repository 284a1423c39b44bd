/*
 * Builds a request for an HTTP method fixed at construction, with an optional body set through
 * setBody. At execute() time applyTo sets the URL and then selects the method on the request sink,
 * passing the body only for POST, PUT, PATCH and DELETE.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;

public final class MethodRequestBuilder extends RequestBuilder<MethodRequestBuilder> {
    private Request.HttpMethod method;
    private Request.RequestBody body;

    public MethodRequestBuilder(HttpClient client, Request.HttpMethod method) {
        super(client);
        this.method = method;
    }

    public MethodRequestBuilder setBody(Request.RequestBody body) {
        this.body = body;
        return this;
    }

    MethodRequestBuilder typed() {
        return this;
    }
    @Override
    MethodRequestBuilder self() {
        return typed();
    }

    @Override
    void applyTo(Request.RequestSink headers) {
        super.applyTo(headers);

        // A null method makes this switch throw NullPointerException; any enum constant not listed
        // reaches the default and throws IllegalArgumentException.
        switch (method) {
            case GET:
                // For GET and HEAD, any body given to setBody is not passed on.
                headers.get();
                break;
            case HEAD:
                headers.head();
                break;
            case POST:
                headers.post(body);
                break;
            case PUT:
                headers.put(body);
                break;
            case PATCH:
                headers.patch(body);
                break;
            case DELETE:
                headers.delete(body);
                break;
            default:
                throw new IllegalArgumentException("Method is error! " + method);
        }
    }

    @Override
    public Response execute() throws HttpException {
        return super.execute();
    }
}
