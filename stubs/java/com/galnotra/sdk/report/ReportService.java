/*
 * Stand-in for the report services behind the SDK's report calls: the SDK's own report server and
 * the third-party analytics (not available here). Each keeps what it is given, in order, and writes
 * it to the Android log.
 */
package com.galnotra.sdk.report;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportService {
    public static final ReportService SDK = new ReportService("SdkReport");
    public static final ReportService THIRD_PARTY = new ReportService("ThirdPartyReport");

    /** What the service was given, one line per event. */
    public final List<String> kept = new ArrayList<>();
    private final String mTag;

    private ReportService(String tag) {
        mTag = tag;
    }

    public synchronized boolean report(String eventName, boolean immediate, Bundle extra, String currency, double revenue, String... args) {
        StringBuilder line = new StringBuilder(eventName).append(' ').append(Arrays.toString(args));
        if (currency != null) {
            line.append(" revenue=").append(revenue).append(' ').append(currency);
        }
        if (extra != null) {
            line.append(" extra=").append(extra);
        }
        if (immediate) {
            line.append(" immediate");
        }
        kept.add(line.toString());
        Log.i(mTag, line.toString());
        return true;
    }
}
