/*
 * Static logging helpers that write at verbose, debug, info, warn or error level, always under the
 * same fixed tag.
 */
package com.ixsatra.search.base.kLog.api;

import android.util.Log;

/**
 * The module's logger: every message goes to android.util.Log under one tag.
 */
public class KLog {
    private static final String TAG = "PhotoSearch";

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Same level and tag as debug.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
