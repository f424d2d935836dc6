/*
 * Routes the SDK's messages either straight to the Android log or, for the upload calls, to
 * whichever LogReporter was last set, forwarding each argument unchanged. The reporter sits in one
 * static field shared by every upload method, and setting it again replaces the earlier one.
 */
package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.base.log.LogReporter;

import java.util.HashMap;

/**
 * The SDK's log: d, i, e and trace lines go to the Android log; the upload calls go to the log
 * store through the LogReporter that LilithSDK.init registers (nothing is uploaded without one).
 */
public class LLog {
    /**
     * volatile so a reporter set on one thread is seen by uploads on other threads.
     */
    private static volatile LogReporter sReporter;

    public static void setLogReporter(LogReporter reporter) {
        sReporter = reporter;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Trace lines are only written at info level with a "trace: " prefix; nothing is uploaded.
     */
    public static void reportTraceLog(String tag, String msg) {
        Log.i(tag, "trace: " + msg);
    }

    public static void uploadLogWithCustomContent(String eventName, String eventModuleName, String customContent, int logLevel, boolean toErrorLogStore) {
        // The field is read once into a local, so a reporter cleared between the null check and
        // the call can't cause a NullPointerException; each upload method repeats this pattern.
        LogReporter reporter = sReporter;
        if (reporter != null) {
            reporter.uploadLogWithCustomContent(eventName, eventModuleName, customContent, logLevel, toErrorLogStore);
        }
    }

    public static void uploadLogWithParams(String eventName, String eventModuleName, HashMap<String, String> logParameters, boolean toErrorLogStore) {
        LogReporter reporter = sReporter;
        if (reporter != null) {
            reporter.uploadLogWithParams(eventName, eventModuleName, logParameters, toErrorLogStore);
        }
    }

    public static void uploadLogWithRootParams(String eventName, String eventModuleName, HashMap<String, String> logParameters, boolean toErrorLogStore) {
        LogReporter reporter = sReporter;
        if (reporter != null) {
            reporter.uploadLogWithRootParams(eventName, eventModuleName, logParameters, toErrorLogStore);
        }
    }

    public static void uploadLogWithRootNewFormat(String message, String logLevel, String tag, HashMap<String, String> logParameters) {
        LogReporter reporter = sReporter;
        if (reporter != null) {
            reporter.uploadLogWithRootNewFormat(message, logLevel, tag, logParameters);
        }
    }
}
