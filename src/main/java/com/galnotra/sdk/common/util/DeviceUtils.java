/*
 * Gathers device, network, memory and locale facts for reports, each by a fresh lookup from system
 * services or Build fields. Identifier lookups that need permissions catch runtime exceptions such
 * as SecurityException and return null instead. Two methods read the SDK config:
 * getTotalMemorySize takes its context from it, and getLocal prefers its locale. The telephony and
 * memoryInfo helpers are shared by the lookups that need those services.
 */
package com.galnotra.sdk.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galnotra.sdk.base.config.SDKConfig;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the device says about itself. A value the device withholds (no permission, no such
 * hardware or service) is null.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        // Without phone-state permission getImei throws SecurityException, a RuntimeException,
        // which becomes null here.
        try {
            return telephony(context).getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The advertising id comes from Google Play services, which this build does not carry. */
    public static String getGoogleAdId(Context context) {
        return null;
    }

    public static String getSerialNumber(Context context) {
        try {
            return Build.getSerial();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getDeviceCarrier(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is fetched from the application context so no activity is held by
            // it.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "WIFI", "MOBILE", "ETHERNET", "OTHER", or "NONE" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // caps is null when there is no ConnectivityManager, no active network, or no capabilities
        // for it; all of these report "NONE".
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return "NONE";
        }
        // Wi-Fi is tested first, so a network carrying both Wi-Fi and cellular transports reports
        // "WIFI".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ETHERNET" : "OTHER";
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "tablet" for a large or extra-large screen, else "phone". */
    public static String getDeviceType(Context context) {
        // The mask leaves the size class: small 1, normal 2, large 3, xlarge 4, so 3 and 4 give
        // "tablet" while an undefined 0 gives "phone".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimezoneName() {
        return TimeZone.getDefault().getID();
    }

    public static String getCPUModel() {
        // SOC_MODEL exists only from API 31 (S); older devices report the board name instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.BOARD;
    }

    public static String getCPUHardWareName() {
        return Build.HARDWARE;
    }

    /** Total memory in bytes, 0 before the SDK has a context. */
    public static long getTotalMemorySize() {
        // Having no context parameter, this reads the SDK's stored context.
        Context context = SDKConfig.INSTANCE.getContext();
        return context == null ? 0 : memoryInfo(context).totalMem;
    }

    public static Boolean isEmulator() {
        // True when any single build string matches one of these common emulator patterns.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    public static String getDeviceAbi() {
        // The first listed ABI is the device's most preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    /** Total memory in bytes. */
    public static String getTotalRAM(Context context) {
        // The byte count as a decimal string, e.g. "4294967296" for 4 GiB.
        return String.valueOf(memoryInfo(context).totalMem);
    }

    /** Available memory in bytes. */
    public static String getAvailableRAM(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    /** The SDK's locale when one was set, else the device's. */
    public static Locale getLocal(Context context) {
        Locale locale = SDKConfig.INSTANCE.getLocale();
        // The first entry of the configuration's locale list is the device's primary locale.
        return locale != null ? locale : context.getResources().getConfiguration().getLocales().get(0);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
