// Stand-in for Google Play services Tasks' Continuation (com.google.android.gms:play-services-tasks,
// not served by any registry).
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
