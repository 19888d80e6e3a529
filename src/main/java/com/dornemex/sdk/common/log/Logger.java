package com.dornemex.sdk.common.log;

import android.util.Log;

/**
 * Process-wide logger over android.util.Log. A message is written only when its priority is at or
 * above {@link #level} (an android.util.Log priority such as Log.VERBOSE or Log.ERROR), so raising
 * the level silences the lower ones everywhere at once.
 */
public class Logger {

    /**
     * Lowest priority that is written; Log.VERBOSE writes everything.
     */
    public static int level = Log.VERBOSE;

    private static void print(int priority, String tag, String msg, Throwable tr) {
        if (priority < level) {
            return;
        }
        String text = msg == null ? "null" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag == null ? "Logger" : tag, text);
    }

    /** Verbose trace message. */
    public static void log(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        print(Log.VERBOSE, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        print(Log.INFO, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /** Error with its cause; the same as error(tag, msg, tr). */
    public static void errorWithCause(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /** Error with its cause; the same as error(tag, msg, tr). */
    public static void exception(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /** Error with its cause; the same as error(tag, msg, tr). */
    public static void logError(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /** Error with its cause; the same as error(tag, msg, tr). */
    public static void logException(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
