package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' completion listener: told once the task has succeeded or failed.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
