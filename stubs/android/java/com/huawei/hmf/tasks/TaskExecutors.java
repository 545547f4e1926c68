// Stand-in for Huawei's SDK class com.huawei.hmf.tasks.TaskExecutors (HMS Core is not served).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors on which task listeners run.
 */
public final class TaskExecutors {
    private static final Executor UI_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private TaskExecutors() {
    }

    /**
     * Runs each listener on the main thread, after the message that is running now.
     */
    public static Executor uiThread() {
        return UI_THREAD;
    }
}
