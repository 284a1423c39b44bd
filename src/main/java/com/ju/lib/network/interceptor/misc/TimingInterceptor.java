/*
 * Records one ConnectionInfo node per pass through this interceptor on the call's
 * GslbCall.CallTag, forming a linked list through getNext()/setNext() that starts at
 * callTag.connection. Before proceeding it stores the TLS handshake when a connection exists, plus
 * the URL, the sent headers and the start time. Afterwards it stores the end time and a success
 * flag, along with either the response code and received headers or the error. Requests without a
 * CallTag are passed on with nothing recorded, and caught exceptions are rethrown after recording.
 */
package com.ju.lib.network.interceptor.misc;

import com.ju.lib.gslb.config.Headers;
import com.ju.lib.network.http.gslb.interceptor.GslbCall;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * Interceptor to capture timing information
 */
public class TimingInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        com.ju.lib.gslb.config.Response.ConnectionInfo connectionInfo = null;
        Object tag = request.tag();
        if (tag instanceof GslbCall.CallTag) {
            GslbCall.CallTag callTag = (GslbCall.CallTag) tag;
            connectionInfo = callTag.connection;
            if (connectionInfo == null) {
                connectionInfo = new com.ju.lib.gslb.config.Response.ConnectionInfo();
                callTag.connection = connectionInfo;
            } else {
                com.ju.lib.gslb.config.Response.ConnectionInfo temp;
                // Skip to the last node
                for (temp = connectionInfo; temp.getNext() != null; temp = temp.getNext()) {

                }
                temp.setNext(new com.ju.lib.gslb.config.Response.ConnectionInfo());
                connectionInfo = temp.getNext();
            }

            if (chain.connection() != null) {
                connectionInfo.setHandshake(chain.connection().handshake());
            }

            connectionInfo.setUrl(request.url().toString());
            connectionInfo.setSentHeaders(convertHeaders(request.headers()));
            connectionInfo.setStartTime(System.currentTimeMillis());

        }

        try {
            Response response = chain.proceed(request);

            if (connectionInfo != null) {
                connectionInfo.setEndTime(System.currentTimeMillis());
                connectionInfo.setSuccessful(true);
                connectionInfo.setResponseCode(response.code());

                connectionInfo.setReceivedHeaders(convertHeaders(response.headers()));
            }
            return response;
        } catch (IOException error) {
            if (connectionInfo != null) {
                connectionInfo.setEndTime(System.currentTimeMillis());
                connectionInfo.setSuccessful(false);
                connectionInfo.setError(error);
            }
            throw error;
        }catch (RuntimeException runtimeException) {
            if (connectionInfo != null) {
                connectionInfo.setEndTime(System.currentTimeMillis());
                connectionInfo.setSuccessful(false);
                // The error field is set with an IOException, so a RuntimeException is wrapped as
                // its cause; the original runtime exception is still what propagates.
                connectionInfo.setError(new IOException(runtimeException));
            }
            throw runtimeException;
        }
    }

    /**
     * Copies every name/value pair of the OkHttp headers, in index order, into the library's own
     * Headers type.
     */
    private Headers convertHeaders(okhttp3.Headers headers) {
        Headers.HeadersBuilder headersBuilder = new Headers.HeadersBuilder();
        for (int i = 0; i < headers.size(); i++) {
            headersBuilder.add(headers.name(i), headers.value(i));
        }
        return headersBuilder.build();
    }

}
