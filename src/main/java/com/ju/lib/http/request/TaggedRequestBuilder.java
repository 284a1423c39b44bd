/*
 * Adds a package-visible tag field to the base builder; subclasses such as QueryRequestBuilder
 * read it when applying the request.
 */
package com.ju.lib.http.request;

import com.ju.lib.gslb.config.HttpClient;

public abstract class TaggedRequestBuilder<T extends TaggedRequestBuilder<?>> extends RequestBuilder<T> {
    String tag;

    public TaggedRequestBuilder(HttpClient client) {
        super(client);
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }
}
