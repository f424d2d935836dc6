/*
 * Answers questions about the host app by asking the package manager or application info on each
 * call, and reports the SDK's own fixed version. The two app version lookups share packageInfo,
 * which logs and yields null when the own package can't be read, so callers get 0 or null instead
 * of an exception. Channel and game ids are read from the SDK config rather than from the package.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.galnotra.sdk.base.config.SDKConfig;

/**
 * The app's facts from the package manager, and the SDK's own version.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    public static final int SDK_VERSION_CODE = 1;
    public static final String SDK_VERSION_NAME = "1.0.0";

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode puts versionCodeMajor in the upper 32 bits; the int cast keeps only
        // the lower versionCode, so a major of 1 with a code of 5 still gives 5.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getSDKVersionCode(Context context) {
        return SDK_VERSION_CODE;
    }

    public static String getSDKVersionName(Context context) {
        return SDK_VERSION_NAME;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static String getChannelID(Context context) {
        return SDKConfig.INSTANCE.getConfigParams().getChannelId();
    }

    public static String getGameID(Context context) {
        return SDKConfig.INSTANCE.getConfigParams().getGameId();
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A missing package shows up as NameNotFoundException, which is the false case here.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Matches the running processes against this process's pid; null when the system lists none or
     * none matches.
     */
    public static String getRunningProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "packageInfo: own package not found", e);
            return null;
        }
    }
}
