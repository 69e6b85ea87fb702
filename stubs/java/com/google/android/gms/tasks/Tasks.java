package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task factory.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result);
    }
}
