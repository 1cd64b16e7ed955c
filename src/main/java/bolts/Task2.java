package bolts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Represents an asynchronous operation.
 * 
 * @param <TResult>
 *            The result type of the Task.
 */
public class Task2<TResult> {
    /**
     * Shared pool for work that should run off the calling thread.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = BoltsExecutors.background();

    /**
     * The {@link Executor} used by {@link #continueWith(Continuation)}.
     */
    private static final Executor IMMEDIATE_EXECUTOR = BoltsExecutors.immediate();

    /**
     * An {@link Executor} that executes tasks on the UI thread.
     */
    public static final Executor UI_THREAD_EXECUTOR = AndroidExecutors.uiThread();

    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
      return unobservedExceptionHandler;
    }

  /**
   * Creates a faulted task.
   */
  public static <TResult> Task2<TResult> forError(Exception error) {
    TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
    tcs.trySetError(error);
    return tcs.getTask();
  }

  /**
   * Null and Boolean results reuse the shared, already-completed tasks, so the same instance is
   * returned on every call. Any other value gets a new completed task.
   */
  @SuppressWarnings("unchecked")
  public static <TResult> Task2<TResult> forResult(TResult value) {
    if (value == null) {
      return (Task2<TResult>) NULL_RESULT_TASK;
    }
    if (value instanceof Boolean) {
      return (Task2<TResult>) ((Boolean) value ? TRUE_TASK : FALSE_TASK);
    }

    TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
    tcs.trySetResult(value);
    return tcs.getTask();
  }

    /////////////////////////////////////////////////////////////////////////////
    // Static members
    /////////////////////////////////////////////////////////////////////////////

    private static volatile UnobservedExceptionHandler unobservedExceptionHandler;
    /**
     * These static fields are initialised at class load, so each constructor runs trySet* on the
     * shared instance. After that its continuations list is null.
     */
    private static Task2<?> NULL_RESULT_TASK = new Task2<Object>((Object) null);
    /**
     * Boolean.valueOf is needed: a bare true would match the private Task2(boolean) constructor
     * exactly, ahead of boxing, and create a cancelled task instead of one whose result is TRUE.
     */
    private static Task2<Boolean> TRUE_TASK = new Task2<Boolean>(Boolean.valueOf(true));
    private static Task2<Boolean> FALSE_TASK = new Task2<Boolean>(Boolean.valueOf(false));
    /**
     * Uses the boolean constructor, so this task is cancelled rather than holding a result.
     */
    private static Task2<?> CANCELLED_TASK = new Task2<Object>(true);

    /**
     * Runs a continuation on the given executor, capturing the result in a {@link TaskCompletionSource}.
     */
    private static <TContinuationResult,TResult> void runContinuation(
        final TaskCompletionSource<TContinuationResult> tcs,
        final Continuation<TResult, TContinuationResult> continuation,
        final Task2<TResult> task,
        Executor executor,
        final CancellationToken ct) {
      // The cancellation token is checked when the executor runs the continuation, not when it is
      // scheduled. A token cancelled in between still yields a cancelled task.
      try {
        executor.execute(new Runnable() {
          @Override public void run() {
            if (ct != null && ct.isCancellationRequested()) {
              tcs.trySetCancelled();
              return;
            }
            try {
              TContinuationResult result = continuation.then(task);
              tcs.trySetResult(result);
            } catch (final CancellationException e) {
              tcs.trySetCancelled();
            } catch (final Exception e) {
              tcs.trySetError(e);
            }
          }
        });
      } catch (Exception e) {
        tcs.trySetError(new ExecutorException(e));
      }
    }

    /**
     * Interface for handling unobserved exceptions originated by Tasks.
     */
    public interface UnobservedExceptionHandler {

      /**
       * Method invoked when a {@link Task2} has an unobserved error.
       *
       * @param t The task that has thrown an unobserved error.
       * @param e The unobserved error thrown by the task.
       */
      void unobservedException(Task2<?> t, UnobservedTaskException e);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Privates
    /////////////////////////////////////////////////////////////////////////////
    private final Object lock = new Object();
    /**
     * Every field below is read and written only while holding lock.
     */
    private boolean completed;
    private boolean cancelled;
    private boolean observed;
    private TResult result;
    private Exception error;
    private List<Continuation<TResult,Void>> continuations;
    private UnobservedErrorNotifier unobservedErrorNotifier;

    /**
     * Creates an incomplete task.
     */
    /* package */ Task2() {
      // The list must exist before any trySet* call, because completion iterates it.
      this.continuations = new ArrayList<Continuation<TResult,Void>>();
    }

    private Task2(TResult result) {
      this.continuations = new ArrayList<Continuation<TResult,Void>>();
      // Completes during construction, so the task is never observed incomplete.
      trySetResult(result);
    }

    private Task2(boolean cancelled) {
      this.continuations = new ArrayList<Continuation<TResult,Void>>();
      if (cancelled) {
        trySetCancelled();
      } else {
        trySetResult(null);
      }
    }

    /**
     * Invokes the callable on the given executor immediately.
     */
    public static <TResult> Task2<TResult> call(final Callable<TResult> callable, Executor executor) {
      return call(callable, executor, null);
    }

    /**
     * Invokes the callable on the given executor immediately.
     */
    public static <TResult> Task2<TResult> call(final Callable<TResult> callable, Executor executor, final CancellationToken cancellationToken) {
      final TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
      // Same rules as runContinuation: a token cancelled before the callable starts, or a
      // CancellationException, cancels the task. Other exceptions fault it.
      try {
        executor.execute(new Runnable() {
          @Override public void run() {
            if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
              tcs.trySetCancelled();
              return;
            }
            try {
              tcs.trySetResult(callable.call());
            } catch (CancellationException e) {
              tcs.trySetCancelled();
            } catch (Exception e) {
              tcs.trySetError(e);
            }
          }
        });
      } catch (Exception e) {
        tcs.trySetError(new ExecutorException(e));
      }

      return tcs.getTask();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Internal implementation
    /////////////////////////////////////////////////////////////////////////////
    private void runContinuations() {
      // Runs with lock held. Each registered wrapper calls runContinuation, so with the immediate
      // executor the user continuation executes inline on the completing thread.
      synchronized (lock) {
        for (Continuation<TResult,Void> cont : continuations) {
          try {
            cont.then(this);
          } catch (RuntimeException e) {
            throw e;
          } catch (Exception e) {
            // Checked exceptions are wrapped, because trySet* declares none.
            throw new RuntimeException(e);
          }
        }
        // A null list marks that no more continuations may be added. continueWith only adds while
        // the task is incomplete.
        continuations = null;
      }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Public members
    /////////////////////////////////////////////////////////////////////////////
    /**
     * @return {@code true} if the task completed (has a result, an error, or was cancelled).
     */
    public boolean isCompleted() {
      synchronized (lock) {
        return completed;
      }
    }

    /* package */ boolean trySetError(Exception error) {
        // Only the first trySetResult, trySetError or trySetCancelled takes effect. Later calls
        // return false and change nothing.
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.error = error;
            this.observed = false;
            // Wakes any thread waiting on lock for completion.
            lock.notifyAll();
            runContinuations();
            // Continuations run first, so one that calls getError marks the error observed, and no
            // notifier is created. A notifier is created only when a handler is installed.
            if (!observed && getUnobservedExceptionHandler() != null) {
              unobservedErrorNotifier = new UnobservedErrorNotifier(this);
            }
            return true;
        }
    }

    /* package */ boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }

            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * @return {@code true} if the task was cancelled.
     */
    public boolean isCancelled() {
      synchronized (lock) {
        return cancelled;
      }
    }

    /**
     * @return {@code true} if the task has an error.
     */
    public boolean isFaulted() {
      // getError has a side effect: asking isFaulted counts as observing the error and cancels any
      // pending unobserved-error notifier.
      synchronized (lock) {
        return getError() != null;
      }
    }

    /**
     * @return The result of the task, if set. {@code null} otherwise.
     */
    public TResult getResult() {
      synchronized (lock) {
        return result;
      }
    }

    /**
     * @return The error for the task, if set. {@code null} otherwise.
     */
    public Exception getError() {
      synchronized (lock) {
        if (error != null) {
          observed = true;
          // The first read of an error stops unobserved-error reporting for this task.
          if (unobservedErrorNotifier != null) {
            unobservedErrorNotifier.cancel();
            unobservedErrorNotifier = null;
          }
        }
        return error;
      }
    }

    /* package */ boolean trySetCancelled() {
      synchronized (lock) {
        if (completed) {
            return false;
          }

          completed = true;
        // A cancelled task keeps a null result and a null error.
        cancelled = true;
          lock.notifyAll();
          runContinuations();
          return true;
      }
    }

    public <TContinuationResult> Task2<TContinuationResult> continueWith(final Continuation<TResult,TContinuationResult> continuation) {
      // Uses the immediate executor and no cancellation token.
      return continueWith(continuation, IMMEDIATE_EXECUTOR, null);
    }

    public <TContinuationResult> Task2<TContinuationResult> continueWith(final Continuation<TResult,TContinuationResult> continuation, final Executor executor, final CancellationToken cancellationToken) {
      boolean completed;
      final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<TContinuationResult>();
      // Checking completion and registering share one lock hold. Without this, a completion
      // between the two steps would leave the continuation never run.
      synchronized (lock) {
        // synchronized is reentrant, so re-taking lock inside isCompleted is allowed.
        completed = isCompleted();
        if (!completed) {
          continuations.add(new Continuation<TResult, Void>() {
            @Override public Void then(final Task2<TResult> task) {
              runContinuation(tcs, continuation, task, executor, cancellationToken);
              return null;
            }
          });
        }
      }
      if (completed) {
        // An already-completed task runs the continuation directly, outside the lock.
        runContinuation(tcs, continuation, this, executor, cancellationToken);
      }
      return tcs.getTask();
    }

    /**
     * A function run once a Task2 completes; it gets the completed task. (The library's
     * bolts.Continuation takes a bolts.Task, so Task2 has its own.)
     */
    public interface Continuation<TTaskResult, TContinuationResult> {
      TContinuationResult then(Task2<TTaskResult> task) throws Exception;
    }

    /**
     * The producer side of a Task2: completes the task it holds. (The library's
     * bolts.TaskCompletionSource makes a bolts.Task, so Task2 has its own.)
     */
    public static class TaskCompletionSource<TResult> {
      private final Task2<TResult> task = new Task2<TResult>();

      public Task2<TResult> getTask() {
        return task;
      }

      public boolean trySetCancelled() {
        return task.trySetCancelled();
      }

      public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
      }

      public boolean trySetError(Exception error) {
        return task.trySetError(error);
      }
    }

    /**
     * Hands a faulted task's error to the UnobservedExceptionHandler when the task is collected
     * and nobody read the error; cancel() stops that. (The library's notifier takes a bolts.Task.)
     */
    static class UnobservedErrorNotifier {
      private Task2<?> task;

      UnobservedErrorNotifier(Task2<?> task) {
        this.task = task;
      }

      @Override
      protected void finalize() throws Throwable {
        try {
          Task2<?> faultedTask = this.task;
          UnobservedExceptionHandler handler = getUnobservedExceptionHandler();
          if (faultedTask != null && handler != null) {
            handler.unobservedException(faultedTask, new UnobservedTaskException(faultedTask.getError()));
          }
        } finally {
          super.finalize();
        }
      }

      void cancel() {
        task = null;
      }
    }
  }
