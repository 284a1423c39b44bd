/*
 * Stand-in for the vendor HTTP library's request (not served anywhere): what the request builders
 * of com.ju.lib.http.request fill through RequestSink, and what the engine (GslbConfig) hands on
 * to OkHttp. Called members only.
 */
package com.ju.lib.gslb.config;

import com.ju.lib.sign.SignatureVerifier;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

public final class Request {
    public enum HttpMethod { GET, HEAD, POST, PUT, PATCH, DELETE }

    final String url;
    final HttpMethod method;
    final RequestBody body;
    final Headers headers;
    /** Checks the answer's signature before the caller reads it; null when none is asked for */
    final SignatureVerifier verifier;

    private Request(RequestSink sink) {
        url = sink.url;
        method = sink.method;
        body = sink.body;
        headers = sink.headers.build();
        verifier = sink.verifier;
    }

    /** Retries the RetryInterceptor makes; no builder sets any, so one attempt */
    public int getRetries() {
        return 0;
    }

    /** A Host header to send for one host; no builder sets one */
    public HostMapping getHostMapping() {
        return null;
    }

    public static String withQuery(String url, String query) {
        return query == null || query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    public static RequestBody create(String contentType, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(MediaType.parse(contentType), content));
    }

    public static RequestBody create(String contentType, String content) {
        return create(contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    /** An application/x-www-form-urlencoded body of the params */
    public static RequestBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return new RequestBody(form.build());
    }

    public static class RequestBody {
        final okhttp3.RequestBody content;

        RequestBody(okhttp3.RequestBody content) {
            this.content = content;
        }

        protected RequestBody(RequestBody other) {
            this(other.content);
        }
    }

    public static final class HostMapping {
        public String host;
        public String hostHeader;
    }

    public static final class RequestSink {
        private final Headers.HeadersBuilder headers = new Headers.HeadersBuilder();
        private String url;
        private HttpMethod method = HttpMethod.GET;
        private RequestBody body;
        private SignatureVerifier verifier;

        public void set(String name, String value) {
            headers.set(name, value);
        }

        public void add(String name, String value) {
            headers.add(name, value);
        }

        public void addHeaders(SignatureVerifier verifier) {
            this.verifier = verifier;
        }

        public void addCookies(Map<String, String> cookies) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                text.append(text.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            if (text.length() > 0) {
                headers.set("Cookie", text.toString());
            }
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUrlWithParams(String url, Map<String, String> params) {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
            this.url = builder.build().toString();
        }

        public void get() {
            method(HttpMethod.GET, null);
        }

        public void head() {
            method(HttpMethod.HEAD, null);
        }

        public void post(RequestBody body) {
            method(HttpMethod.POST, body);
        }

        public void put(RequestBody body) {
            method(HttpMethod.PUT, body);
        }

        public void patch(RequestBody body) {
            method(HttpMethod.PATCH, body);
        }

        public void delete(RequestBody body) {
            method(HttpMethod.DELETE, body);
        }

        private void method(HttpMethod method, RequestBody body) {
            this.method = method;
            this.body = body;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
