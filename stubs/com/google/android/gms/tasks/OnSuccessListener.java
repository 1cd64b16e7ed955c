// Stand-in for Google Play services Tasks' OnSuccessListener (com.google.android.gms:play-services-tasks,
// not served by any registry).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
