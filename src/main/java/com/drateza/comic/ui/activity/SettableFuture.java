package com.drateza.comic.ui.activity;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future completed by hand through setResult. It has no cancellation state: cancel only reports
 * whether a result is still pending, and isCancelled is always false.
 */
public class SettableFuture<T> implements Future<T> {
  public static <E> SettableFuture<E> create() {
    return new SettableFuture<>();
  }

  /**
   * A null timeout waits indefinitely. A timeout of 0 or less does not wait and throws
   * TimeoutException unless the result is already set. The waits repeat until a result is set or
   * the time is up, so a spurious wakeup ends neither.
   */
  private synchronized T awaitResult(Long timeoutMs) throws InterruptedException, TimeoutException {
    if (done) {
      return value;
    }

    if (timeoutMs == null) {
      while (!done)
        wait(0);
    } else if (timeoutMs > 0) {
      long end = System.currentTimeMillis() + timeoutMs;
      for (long left = timeoutMs; !done && left > 0; left = end - System.currentTimeMillis())
        wait(left);
    }

    if (this.done)
      return value;
    else
      throw new TimeoutException();
  }

  private boolean done = false;
  private T value;

  private SettableFuture() { }

  /**
   * A later call overwrites the earlier value, and all waiters are woken.
   */
  public synchronized void setResult(T value) {
    this.done = true;
    this.value = value;
    this.notifyAll();
  }

  @Override
  public synchronized boolean cancel(boolean mayInterruptIfRunning) {
    if (isDone())
      return false;
    return true;
  }

  @Override
  public boolean isCancelled() {
    return false;
  }

  @Override
  public synchronized boolean isDone() {
    return done;
  }

  @Override
  public T get() throws InterruptedException {
    try {
      return awaitResult(null);
    } catch (TimeoutException e) {
      // With no timeout the wait returns only after a result is set, so a TimeoutException here is
      // treated as unreachable.
      throw new AssertionError(e);
    }
  }

  @Override
  public T get(long duration, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
    // Converting to milliseconds truncates, so for example 500 microseconds becomes 0 and does not
    // wait.
    return awaitResult(TimeUnit.MILLISECONDS.convert(duration, timeUnit));
  }
}
