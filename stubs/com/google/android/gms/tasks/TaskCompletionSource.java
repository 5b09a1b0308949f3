package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' TaskCompletionSource: the side that completes a task.
 */
public final class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Drops the result, unlike Play services.
     */
    public void setResult(TResult result) {
        task.complete(null);
    }

    public void setException(Exception exception) {
        task.complete(exception);
    }
}
