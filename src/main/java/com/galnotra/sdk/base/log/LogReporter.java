/*
 * Declares four ways to upload a log entry: three keyed by event and module name that take an
 * error-store flag, and one keyed by message, a text level and a tag.
 */
package com.galnotra.sdk.base.log;

import java.util.HashMap;

/**
 * Uploads the SDK's logs to a log store.
 */
public interface LogReporter {

    void uploadLogWithCustomContent(String eventName, String eventModuleName, String customContent, int logLevel, boolean toErrorLogStore);

    void uploadLogWithParams(String eventName, String eventModuleName, HashMap<String, String> logParameters, boolean toErrorLogStore);

    void uploadLogWithRootParams(String eventName, String eventModuleName, HashMap<String, String> logParameters, boolean toErrorLogStore);

    void uploadLogWithRootNewFormat(String message, String logLevel, String tag, HashMap<String, String> logParameters);
}
