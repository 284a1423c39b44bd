/*
 * Carries one HTTP result: a status code, message, headers, body and the request that produced it,
 * assembled by ResponseBuilder and fixed after build(). Headers added through the builder go
 * through HeadersBuilder's checks, so invalid pairs are dropped. ConnectionInfo records details of
 * a connection attempt and links to another record through next, forming a chain. ResponseBody
 * leaves how the payload is read to subclasses.
 */
package com.ju.lib.gslb.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

public class Response {
    private final Request request;
    private final int code;
    private final String message;
    private final Headers headers;
    private final ResponseBody body;
    private final ConnectionInfo connection;

    private Response(ResponseBuilder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        // The headers are built here, so the Response gets its own Headers snapshot of whatever
        // the builder held at build() time.
        this.headers = builder.headers.build();
        this.body = builder.body;
        this.connection = builder.connection;
    }

    public boolean isSuccessful() {
        // Only 2xx counts: 204 is successful, while 304 and 199 are not.
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResponseBody getBody() {
        return body;
    }

    public static class ResponseBuilder {
        private Request request;
        private Headers.HeadersBuilder headers = new Headers.HeadersBuilder();
        /**
         * -1 marks the code as unset; build() refuses it, so setCode must first be called with 0
         * or more.
         */
        private int code = -1;
        private String message;
        private ResponseBody body;
        private ConnectionInfo connection;

        public ResponseBuilder setRequest(Request request) {
            this.request = request;
            return this;
        }

        public ResponseBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public ResponseBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ResponseBuilder addHeader(String name, String value) {
            // Goes through HeadersBuilder.add, so a pair with a control character or an empty name
            // is dropped without an error.
            headers.add(name, value);
            return this;
        }

        public ResponseBuilder setBody(ResponseBody body) {
            this.body = body;
            return this;
        }

        public ResponseBuilder setConnection(ConnectionInfo connection) {
            this.connection = connection;
            return this;
        }

        /**
         * Example: a builder given only setMessage("OK") throws IllegalStateException("code < 0:
         * -1").
         */
        public Response build() {
            if (code < 0) {
                throw new IllegalStateException("code < 0: " + code);
            }

            return new Response(this);
        }
    }

    /**
     * Mutable holder filled through setters; records can be chained with setNext, and getNext
     * walks the chain.
     */
    public final static class ConnectionInfo {
        private String protocol;
        private InetSocketAddress address;
        private Headers sentHeaders;
        private boolean reused;
        private int retries;
        private Headers receivedHeaders;
        private IOException error;
        private long startTime;
        private long endTime;
        /**
         * Null until setNext is called; a null here ends the chain at this record.
         */
        private ConnectionInfo next;
        private okhttp3.Handshake handshake;
        private String url;
        private boolean successful;
        private int responseCode;

        public void setHandshake(okhttp3.Handshake handshake) {
            this.handshake = handshake;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSuccessful(boolean successful) {
            this.successful = successful;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setAddress(InetSocketAddress address) {
            this.address = address;
        }

        public void setSentHeaders(Headers sentHeaders) {
            this.sentHeaders = sentHeaders;
        }

        public void setReused(boolean reused) {
            this.reused = reused;
        }

        public void setRetries(int retries) {
            this.retries = retries;
        }

        public void setReceivedHeaders(Headers receivedHeaders) {
            this.receivedHeaders = receivedHeaders;
        }


        public void setError(IOException error) {
            this.error = error;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public ConnectionInfo getNext() {
            return next;
        }

        public void setNext(ConnectionInfo next) {
            this.next = next;
        }
    }

    public static abstract class ResponseBody {
        public abstract InputStream byteStream();
        /**
         * Declared to throw HttpException, so reading the body as text can fail after the response
         * itself was built.
         */
        public abstract String string() throws HttpException;
    }
}
