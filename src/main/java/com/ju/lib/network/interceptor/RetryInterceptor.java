/*
 * Sends the request up to one more time than the retry count taken from the call's
 * GslbCall.CallTag, sleeping per the BackoffPolicy between attempts. A successful response is
 * returned at once. An unsuccessful one is closed and retried until the count runs out, and then
 * the last response is returned or the last IOException rethrown. Backoff is decided only in the
 * finally block, where the returned flag stops it from sleeping after a response has been handed
 * back.
 */
package com.ju.lib.network.interceptor;

import com.ju.lib.gslb.config.GslbConfig;
import com.ju.lib.network.http.gslb.interceptor.GslbCall;
import com.ju.lib.network.http.gslb.interceptor.GslbInterceptor;
import com.ju.lib.network.http.gslb.interceptor.InterceptorType;
import com.ju.lib.cache.util.StackLogger;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class RetryInterceptor extends GslbInterceptor {

    private final GslbConfig.BackoffPolicy backoffPolicy;

    public RetryInterceptor(GslbConfig.BackoffPolicy backoffPolicy) {
        this.backoffPolicy = backoffPolicy;
    }

    @Override
    protected InterceptorType getType() {
        return InterceptorType.NORMAL;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {

        int currentTime = 0;
        Request request = chain.request();
        // With getRetries() = 2 the loop makes attempts 0, 1 and 2, sleeping delayFor(0) and then
        // delayFor(1) between them. A missing tag or a negative count gives 0, which means a
        // single attempt.
        int retryTimes = retryCountOf(request);
        while (true){
            // no backoff once a response is handed back
            boolean returned = false;
            try {
                Response response = chain.proceed(request);
                if (response != null && response.isSuccessful()) {
                    returned = true;
                    return response;
                }
                if (currentTime >= retryTimes){
                    returned = true;
                    return response;
                }
                // Each unsuccessful response is closed before the next attempt, since only the
                // final one is returned to the caller.
                if (response != null) {
                    response.close();
                }

            } catch (IOException e) {
                StackLogger.logThrowable("HTTP2.RetryInterceptor", e,"RetryInterceptor: currentTime = " ,currentTime, ", url = ", request.url());
                if (currentTime >= retryTimes){
                    throw e;
                }
            } finally {
                if (!returned) {
                    long backoff = backoffDelay(currentTime);
                    // On the last attempt currentTime + 1 <= retryTimes is false, so a final
                    // thrown IOException is not delayed by a sleep.
                    if (backoff > 0 && currentTime + 1 <= retryTimes) {
                        try {
                            StackLogger.warn("HTTP2.RetryInterceptor", "RetryInterceptor: currentTime = " , currentTime + 1 , ",times:", retryTimes , ", url = ", request.url(), ",backoff=", backoff);
                            Thread.sleep(backoff);
                        } catch (InterruptedException e) {
                            // keep the interrupt and stop retrying
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("RetryInterceptor interrupted during backoff");
                        }
                    }
                }
            }
            currentTime++;
        }

    }

    /**
     * A null policy means no waiting between attempts.
     */
    private long backoffDelay(int attempt) {
        if (backoffPolicy == null) {
            return 0;
        }
        return backoffPolicy.delayFor(attempt);
    }

    private int retryCountOf(Request request) {
        Object tagObj = request.tag();
        if (tagObj instanceof GslbCall.CallTag) {
            com.ju.lib.gslb.config.Request gslbRequest = ((GslbCall.CallTag) tagObj).request;
            int retryTimes;
            if ((retryTimes = gslbRequest.getRetries()) >= 0) {
                return retryTimes;
            }
        }

        return 0;
    }

}
