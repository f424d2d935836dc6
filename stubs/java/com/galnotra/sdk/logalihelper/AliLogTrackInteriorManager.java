/*
 * Stand-in for the log store's client library (not available here). It keeps every upload it is
 * given, in order, and writes each one to the Android log under the tag "LogStore".
 */
package com.galnotra.sdk.logalihelper;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AliLogTrackInteriorManager {
    private static final AliLogTrackInteriorManager INSTANCE = new AliLogTrackInteriorManager();
    /** What the store was given, one line per upload. */
    public final List<String> uploads = new ArrayList<>();

    public static AliLogTrackInteriorManager getInstance() {
        return INSTANCE;
    }

    public void uploadLogWithCustomContent(String eventName, String eventModuleName, String customContent, int logLevel, boolean toErrorLogStore) {
        keep("custom " + eventName + " [" + eventModuleName + "] level=" + logLevel + " error=" + toErrorLogStore + " " + customContent);
    }

    public void uploadLogWithParameters(String eventName, String eventModuleName, HashMap<String, String> parameters, int logLevel, boolean toErrorLogStore) {
        keep("params " + eventName + " [" + eventModuleName + "] level=" + logLevel + " error=" + toErrorLogStore + " " + parameters);
    }

    public void uploadLogWithRootParams(String eventName, String eventModuleName, HashMap<String, String> parameters, boolean toErrorLogStore) {
        keep("root " + eventName + " [" + eventModuleName + "] error=" + toErrorLogStore + " " + parameters);
    }

    public void uploadErrorNewLog(String message, String logLevel, String tag, HashMap<String, String> parameters) {
        keep("new " + message + " [" + tag + "] level=" + logLevel + " " + parameters);
    }

    private synchronized void keep(String line) {
        uploads.add(line);
        Log.i("LogStore", line);
    }
}
