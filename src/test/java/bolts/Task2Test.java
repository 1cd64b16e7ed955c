/*
 * Checks Task2's completion rules. Continuations see the first result set, and an exception thrown
 * by the callable or by a continuation becomes the task's error. An executor's rejection is
 * wrapped in ExecutorException, and work on the background executor completes with its result.
 */
package bolts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drateza.comic.AppTest;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/** J34: a Task2 is created, continued, and completes with a result or an error. */
public class Task2Test extends AppTest {
    @Test
    public void continuationsSeeResultsAndErrors() throws Exception {
        Task2.TaskCompletionSource<Integer> source = new Task2.TaskCompletionSource<>();
        Task2<String> chained = source.getTask().continueWith(t -> "got " + t.getResult());
        assertFalse(chained.isCompleted());
        assertTrue(source.trySetResult(2));
        assertFalse(source.trySetError(new Exception("late")));   // the first completion holds
        assertEquals("got 2", chained.getResult());

        IllegalStateException boom = new IllegalStateException("boom");
        // Runnable::run runs the callable on the calling thread, so the task is already faulted
        // when call returns.
        Task2<Integer> failed = Task2.call(() -> { throw boom; }, Runnable::run);
        assertTrue(failed.isFaulted());
        assertTrue(failed.continueWith(t -> t.getError() == boom).getResult());
        assertSame(boom, Task2.forResult(1).continueWith(t -> { throw boom; }).getError());
        // An executor that rejects the job gives a task whose error is an ExecutorException rather
        // than the raw RejectedExecutionException.
        assertTrue(Task2.call(() -> 1, r -> { throw new RejectedExecutionException(); }).getError() instanceof ExecutorException);

        CountDownLatch done = new CountDownLatch(1);
        Task2<Integer> background = Task2.call(() -> 40 + 2, Task2.BACKGROUND_EXECUTOR);
        // The continuation counts the latch down, so the wait returns once the background task has
        // completed; five seconds bounds a hang.
        background.continueWith(t -> { done.countDown(); return null; });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(42), background.getResult());
    }
}
