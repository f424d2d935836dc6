package com.galnotra.sdk.common.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** Report helpers shared by the SDK's parts. */
public class CommonReportUtils {
    private static final AtomicInteger SESSION = new AtomicInteger(new Random().nextInt(1 << 20));

    /** A fresh id for each reported session. */
    public static int getNewSessionId() {
        return SESSION.incrementAndGet();
    }
}
