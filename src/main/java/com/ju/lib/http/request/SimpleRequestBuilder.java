/*
 * Concrete ParamsRequestBuilder with nothing of its own: it sends a GET to url with the collected
 * parameters, and self() returns this, so chained calls keep this type.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Response;

public final class SimpleRequestBuilder extends ParamsRequestBuilder<SimpleRequestBuilder> {
    public SimpleRequestBuilder(HttpClient client) {
        super(client);
    }

    SimpleRequestBuilder typed() {
        return this;
    }
    @Override
    SimpleRequestBuilder self() {
        return typed();
    }
    @Override
    public Response execute() throws HttpException {
        return super.execute();
    }
}
