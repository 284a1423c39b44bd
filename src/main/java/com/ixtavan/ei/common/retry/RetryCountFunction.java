/*
 * Supplies the handler for RxJava retryWhen, letting a failing source be resubscribed up to
 * maxRetries times before the error is passed on.
 */
package com.ixtavan.ei.common.retry;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryCountFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    /**
     * Counts errors across the instance's whole life, so sharing one instance between
     * subscriptions shares the budget.
     */
    private int retryCount;
    private final int maxRetries;

    public RetryCountFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Observable<?> buildRetryFlow(Observable<? extends Throwable> errors) throws Exception {
        return errors.flatMap(error -> nextRetryOrError(error));
    }

    private ObservableSource<?> nextRetryOrError(Throwable throwable) throws Exception {
        // With maxRetries 2, the first and second errors emit and trigger a resubscribe; the third
        // propagates. With 0, the first error propagates.
        retryCount++;
        if (retryCount <= maxRetries) {
            Log.d("RetryWithFunction", "get error, retry count " + retryCount);
            // The emitted value itself does not matter; any emission tells retryWhen to
            // resubscribe.
            return Observable.just(retryCount + "");
        } else {
            return Observable.error(throwable);
        }
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> o) throws Exception {
        return buildRetryFlow(o);
    }
}
