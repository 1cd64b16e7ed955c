/*
 * Checks that retryWhen(new RetryPolicy(retries, delay)) resubscribes a failing source up to the
 * given number of times, waiting the delay before each attempt, and then passes the last error on.
 * It also checks that a source which recovers within that budget yields its value. A counter
 * bumped inside defer records every subscription to the source.
 */
package com.drateza.comic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.observers.TestSubscriber;

/** retryWhen(new RetryPolicy(retries, delay)) as the presenters use it (RxJava needs the Android host). */
@RunWith(RobolectricTestRunner.class)
public class RetryPolicyTest {

    @Test
    public void retriesAfterTheDelayThenPassesTheErrorOn() {
        final IOException failure = new IOException("offline");
        final AtomicInteger subscriptions = new AtomicInteger();
        // defer runs its body once per subscription, including each resubscription a retry makes,
        // so the counter equals the attempts made.
        Observable<String> failing = Observable.defer(() -> {
            subscriptions.incrementAndGet();
            return Observable.<String>error(failure);
        }).retryWhen(new RetryPolicy(2, 100));
        // Each subscription gets its own count of retries.
        for (int round = 1; round <= 2; round++) {
            long start = System.nanoTime();
            TestSubscriber<String> subscriber = new TestSubscriber<>();
            failing.subscribe(subscriber);
            subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);
            // Two retries of 100 ms each mean at least 200 ms pass before the error arrives.
            assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
            assertSame(failure, subscriber.getOnErrorEvents().get(0));
            // One first try plus two retries makes 3 subscriptions per round, so the total is 3
            // after round one and 6 after round two.
            assertEquals(3 * round, subscriptions.get());
        }

        // A call that fails less often than the retries allow ends with its value.
        subscriptions.set(0);
        // Subscriptions 1 and 2 fail and subscription 3 returns "page", so both failures fit
        // inside the two retries and the value comes through.
        String value = Observable.defer(() -> subscriptions.incrementAndGet() < 3
                ? Observable.<String>error(failure) : Observable.just("page"))
                .retryWhen(new RetryPolicy(2, 10)).toBlocking().single();
        assertEquals("page", value);
        assertEquals(3, subscriptions.get());
    }
}
