package com.ju.lib.network.interceptor.misc;

import com.ju.lib.gslb.config.Headers;
import com.ju.lib.gslb.config.Response;
import com.ju.lib.network.http.gslb.interceptor.GslbCall;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.s;
import okhttp3.u;

/**
 * Interceptor to capture timing information
 */
public class TimingInterceptor implements u {

    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        aa request = chain.a();
        Response.ConnectionInfo connectionInfo = null;
        Object tag = request.e();
        // Timing is recorded only for requests tagged with a CallTag; others are forwarded without
        // any record.
        if (tag instanceof GslbCall.CallTag) {
            GslbCall.CallTag callTag = (GslbCall.CallTag) tag;
            connectionInfo = callTag.connection;
            // The first pass stores the head node on the tag. Each later pass of the same call
            // appends a node at the tail, so the list holds one entry per pass, in order.
            if (connectionInfo == null) {
                connectionInfo = new Response.ConnectionInfo();
                callTag.connection = connectionInfo;
            } else {
                Response.ConnectionInfo temp;
                // Skip to the last node
                for (temp = connectionInfo; temp.getNext() != null; temp = temp.getNext()) {

                }
                temp.setNext(new Response.ConnectionInfo());
                connectionInfo = temp.getNext();
            }

            // The handshake is set only when a connection is present at this point.
            if (chain.b().a() != null) {
                connectionInfo.setHandshake(chain.b().a().c());
            }

            connectionInfo.setUrl(request.a().toString());
            connectionInfo.setSentHeaders(convertHeaders(request.c()));
            // The start time is taken after header conversion, so that work is not counted in the
            // timing.
            connectionInfo.setStartTime(System.currentTimeMillis());

        }

        try {
            ac response = chain.a(request);

            if (connectionInfo != null) {
                connectionInfo.setEndTime(System.currentTimeMillis());
                connectionInfo.setSuccessful(true);
                connectionInfo.setResponseCode(response.c());

                connectionInfo.setReceivedHeaders(convertHeaders(response.g()));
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
                connectionInfo.setError(new IOException(runtimeException));
            }
            throw runtimeException;
        }
    }

    private Headers convertHeaders(s headers) {
        Headers.HeadersBuilder headersBuilder = new Headers.HeadersBuilder();
        // Copies by index in order, so a repeated header name gives one entry per occurrence.
        for (int i = 0; i < headers.a(); i++) {
            headersBuilder.add(headers.a(i), headers.b(i));
        }
        return headersBuilder.build();
    }

}
