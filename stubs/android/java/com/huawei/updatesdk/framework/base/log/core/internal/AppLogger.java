// Stand-in for Huawei's update SDK class
// com.huawei.updatesdk.framework.base.log.core.internal.AppLogger (not served).
package com.huawei.updatesdk.framework.base.log.core.internal;

import android.util.Log;

/**
 * Writes the update SDK's messages to logcat.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
