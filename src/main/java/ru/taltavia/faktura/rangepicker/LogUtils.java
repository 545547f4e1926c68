/*
 * Routes android.util.Log calls through one check, canLog, so only error-level messages are
 * written unless Request.START_WITH_TESTING_URL is set, which lets debug, info and warning
 * messages through as well.
 */
package ru.taltavia.faktura.rangepicker;

import android.util.Log;

import ru.taltavia.faktura.network.request.Request;

public final class LogUtils {

    /**
     * The test is strictly greater than WARN, so ERROR and ASSERT always pass, while DEBUG, INFO
     * and WARN itself pass only with the testing flag.
     */
    public static boolean canLog(int priority) {
        return (priority > Log.WARN || Request.START_WITH_TESTING_URL);
    }

    public static void d(String tag, String message) {
        if (canLog(Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (canLog(Log.INFO)) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (canLog(Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (canLog(Log.ERROR)) {
            Log.e(tag, message, e);
        }
    }

}
