// Stand-in for Huawei's SDK class com.huawei.hmf.tasks.Task (HMS Core is not served).
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

/**
 * A task that is complete when it is handed out: it holds either a result or an exception. Each
 * listener added runs once, on the main thread unless an executor is given, and only the listeners
 * of the matching outcome run.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            executor.execute(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            TaskExecutors.uiThread().execute(() -> listener.onFailure(exception));
        }
        return this;
    }
}
