package com.drateza.comic.api;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * For retryWhen: each failure is retried after retryDelayMillis, up to maxRetries times per
 * subscription; the failure after that is passed on.
 */
public class RetryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int retryDelayMillis;

    public RetryPolicy(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        // A one-element array lets the inner function count. It is made on each call, so the count
        // starts at zero for every subscription.
        final int[] retryCount = {0};
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                // For example, with maxRetries 3, failures 1 to 3 each wait retryDelayMillis and
                // the fourth is passed on. With 0, the first failure is passed on.
                if (++retryCount[0] <= maxRetries) {
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
