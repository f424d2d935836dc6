package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: the main thread's handler and one background executor.
 */
public class ThreadManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Handler getUIHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
