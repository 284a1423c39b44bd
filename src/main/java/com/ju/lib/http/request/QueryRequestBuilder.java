/*
 * Builds a request whose URL comes from the tag and a query string. applyTo first lets the base
 * class set url, then sets the URL that Request.withQuery derives from tag and query.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;

public final class QueryRequestBuilder extends TaggedRequestBuilder<QueryRequestBuilder> {
    private String query;

    public QueryRequestBuilder(HttpClient client) {
        super(client);
    }

    QueryRequestBuilder typed() {
        return this;
    }
    @Override
    QueryRequestBuilder self() {
        return typed();
    }

    public QueryRequestBuilder setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    void applyTo(Request.RequestSink headers) {
        super.applyTo(headers);

        // tag, not the url given to setUrl, feeds this call.
        String finalUrl = Request.withQuery(tag, query);
        headers.setUrl(finalUrl);
    }

    @Override
    public Response execute() throws HttpException {
        return super.execute();
    }
}
