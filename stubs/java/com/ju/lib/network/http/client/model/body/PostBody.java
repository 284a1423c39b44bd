/* Stand-in for the vendor HTTP library's POST body builder (ReportPoster's uploads). */
package com.ju.lib.network.http.client.model.body;

import com.ju.lib.gslb.config.Request;

public class PostBody extends Request.RequestBody {
    private PostBody(Request.RequestBody content) {
        super(content);
    }

    public static final class Builder {
        private Request.RequestBody content;

        /** The content carries its own type (Request.create) */
        public Builder contentType(String contentType) {
            return this;
        }

        public Builder content(Request.RequestBody content) {
            this.content = content;
            return this;
        }

        public PostBody build() {
            return new PostBody(content);
        }
    }
}
