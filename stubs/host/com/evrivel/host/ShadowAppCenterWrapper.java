/*
 * Stand-in for the engine's native App Center callbacks.
 */
package com.evrivel.host;

import com.microsoft.appcenter.ue4.AppCenterWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppCenterWrapper.class)
public class ShadowAppCenterWrapper {
    @Implementation
    public static void nativeOnMiscIsEnabled(boolean value) {
        Natives.print("nativeOnMiscIsEnabled", value);
    }

    @Implementation
    public static void nativeOnMiscSetEnabled() {
        Natives.print("nativeOnMiscSetEnabled");
    }

    @Implementation
    public static void nativeOnMiscGetInstallId(String value) {
        Natives.print("nativeOnMiscGetInstallId", value);
    }

    @Implementation
    public static void nativeOnSetMaxStorageSize(boolean value) {
        Natives.print("nativeOnSetMaxStorageSize", value);
    }

    @Implementation
    public static void nativeOnAnalyticsIsEnabled(boolean value) {
        Natives.print("nativeOnAnalyticsIsEnabled", value);
    }

    @Implementation
    public static void nativeOnAnalyticsSetEnabled() {
        Natives.print("nativeOnAnalyticsSetEnabled");
    }

    @Implementation
    public static void nativeOnDistributeIsEnabled(boolean value) {
        Natives.print("nativeOnDistributeIsEnabled", value);
    }

    @Implementation
    public static void nativeOnDistributeSetEnabled() {
        Natives.print("nativeOnDistributeSetEnabled");
    }
}
