package com.ixtavan.ei.common.retry;

import android.util.Log;

import d.a.d.g_2;
import d.a.f_2;
import d.a.i_2;

public class RetryCountFunction implements g_2 {
    /**
     * Never reset, so one instance allows maxRetries retries in total across every use.
     */
    private int retryCount;
    private final int maxRetries;

    public RetryCountFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public f_2<?> buildRetryFlow(f_2<? extends Throwable> errors) throws Exception {
        return errors.a(error -> nextRetryOrError(error));
    }

    private i_2 nextRetryOrError(Throwable throwable) throws Exception {
        retryCount++;
        // With maxRetries 3, errors 1 to 3 take the retry branch and the fourth passes the
        // original throwable on.
        if (retryCount <= maxRetries) {
            Log.d("RetryWithFunction", "get error, retry count " + retryCount);
            return f_2.b(retryCount + "");
        } else {
            return f_2.a(throwable);
        }
    }

    @Override
    public Object apply(Object o) throws Exception {
        return buildRetryFlow((f_2) o);
    }
}
