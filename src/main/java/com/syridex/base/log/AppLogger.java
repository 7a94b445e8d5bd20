/*
 * Writes messages to Android's log under one fixed tag, one method per level from verbose to
 * error, each formatting its message with String.format only when arguments are given.
 */
package com.syridex.base.log;

import android.util.Log;

public class AppLogger {

    private static final String TAG = "syridex";

    private static String format(String message, Object... args) {
        // Without arguments the message is logged as is, so debug("50%") prints literally, while
        // debug("%d items", 3) prints "3 items".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void trace(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }
}
