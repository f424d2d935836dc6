/*
 * Adapts the LogReporter interface to the AliLogTrackInteriorManager singleton: each override
 * fetches the instance through getInstance on every call and forwards its arguments, so no state
 * is kept here. Every forwarding call is wrapped in a try block that prints the stack trace of any
 * Exception and then returns normally, so such failures never reach the caller.
 */
package com.galnotra.sdk.base.report.ali

import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager
import java.util.HashMap

class AliLogReporter : LogReporter {

    override fun uploadLogWithCustomContent(
        eventName: String,
        eventModuleName: String,
        customContent: String,
        logLevel: Int,
        toErrorLogStore: Boolean
    ) {
        // Calls bound for the error log store are dropped before reaching the manager, so the
        // toErrorLogStore forwarded below is always false.
        if (toErrorLogStore) {
            return
        }
        try {
            AliLogTrackInteriorManager.getInstance().uploadLogWithCustomContent(
                eventName,
                eventModuleName,
                customContent,
                logLevel,
                toErrorLogStore
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogWithParams(
        eventName: String,
        eventModuleName: String,
        logParameters: HashMap<String, String>,
        toErrorLogStore: Boolean
    ) {
        try {
            AliLogTrackInteriorManager.getInstance()
                .uploadLogWithParameters(
                    eventName,
                    eventModuleName,
                    logParameters,
                    0,
                    true
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogWithRootParams(
        eventName: String,
        eventModuleName: String,
        logParameters: HashMap<String, String>,
        toErrorLogStore: Boolean
    ) {
        try {
            // Passes the caller's toErrorLogStore through unchanged, unlike
            // uploadLogWithCustomContent.
            AliLogTrackInteriorManager.getInstance()
                .uploadLogWithRootParams(eventName, eventModuleName, logParameters, toErrorLogStore)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun uploadLogWithRootNewFormat(
        message: String,
        logLevel: String,
        tag: String,
        logParameters: HashMap<String, String>,
    ) {
        try {
            // Goes to the manager's uploadErrorNewLog, with the level as a String rather than the
            // Int used by uploadLogWithCustomContent.
            AliLogTrackInteriorManager.getInstance()
                .uploadErrorNewLog(message, logLevel, tag, logParameters)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "AliLogReporter"
    }
}
