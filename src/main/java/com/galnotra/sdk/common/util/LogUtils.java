package com.galnotra.sdk.common.util;

import android.util.Log;

/** Error logging to the Android log. */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
