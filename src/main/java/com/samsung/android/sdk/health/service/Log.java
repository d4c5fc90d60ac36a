/*
 * Wraps android.util.Log so that every level writes only while the static showLog flag is true.
 * The flag starts true, and Util.showLog sets it for the whole process.
 */
package com.samsung.android.sdk.health.service;

class Log {
    public static boolean showLog = true;

    public static void verbose(String tag, String msg) {
        if (showLog)
            android.util.Log.v(tag, msg);
    }

    @SuppressWarnings("unused")
    public static void debug(String tag, String msg) {
        if (showLog)
            android.util.Log.d(tag, msg);
    }

    @SuppressWarnings("unused")
    public static void info(String tag, String msg) {
        if (showLog)
            android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (showLog)
            android.util.Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (showLog)
            android.util.Log.e(tag, msg);
    }
}
