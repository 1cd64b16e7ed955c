// Stand-in for Google Play services Tasks' OnFailureListener (com.google.android.gms:play-services-tasks,
// not served by any registry).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
