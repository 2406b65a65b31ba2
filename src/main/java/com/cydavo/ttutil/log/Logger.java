/*
 * Debug and info reach android.util.Log only while the static debug flag is on; error always does,
 * and log is debug under the given tag or Logger.
 */
package com.cydavo.ttutil.log;

import android.util.Log;

/**
 * Log calls that print only after setDebug(true); errors always print.
 */
public class Logger {
    private static final String TAG = "Logger";
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        // Prefixing an empty string turns a null msg into the text null.
        if (debug) Log.d(tag, "" + msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }
}
