// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): Task.
package com.google.android.gms.tasks;

import android.app.Activity;

/** An operation that has already finished, successfully or not. */
public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** Tells the listener the outcome on the activity's main thread. */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
