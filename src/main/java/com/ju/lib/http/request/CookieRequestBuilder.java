/*
 * Builds a tagged request that also carries cookies. addCookies gathers name/value pairs, and at
 * execute() time applyTo sets the URL through the base class and then hands the collected cookies
 * to the request sink.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;
import com.ju.lib.gslb.config.HttpException;
import com.ju.lib.gslb.config.Request;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.net.http.stack.core.cookie.CookieMap;
import java.util.Map;

public final class CookieRequestBuilder extends TaggedRequestBuilder<CookieRequestBuilder> {
    private CookieMap.CookieEntries cookies = new CookieMap.CookieEntries();

    public CookieRequestBuilder(HttpClient client) {
        super(client);
    }

    CookieRequestBuilder typed() {
        return this;
    }
    @Override
    CookieRequestBuilder self() {
        return typed();
    }

    public CookieRequestBuilder addCookies(Map<String, String> cookies) {
        this.cookies.putAll(cookies);
        return this;
    }

    @Override
    void applyTo(Request.RequestSink headers) {
        super.applyTo(headers);
        // super.applyTo runs first, so the URL is set before the cookies are added.
        headers.addCookies(cookies.toMap());
    }

    @Override
    public Response execute() throws HttpException {
        return super.execute();
    }
}
