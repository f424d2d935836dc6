/*
 * Stand-in for the engine's native SDK callbacks (LLHSDKWrapper's native methods).
 */
package com.evrivel.host;

import com.galnotra.sdk.ue4.LLHSDKWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LLHSDKWrapper.class)
public class ShadowLLHSDKWrapper {
    @Implementation
    public static void DeviceUtilsOnDeviceScoreCall(String deviceScoreResultJasonString) {
        Natives.print("DeviceUtilsOnDeviceScoreCall", deviceScoreResultJasonString);
    }

    @Implementation
    public static void LoginOnLoginFailed(int loginType, int errorCode) {
        Natives.print("LoginOnLoginFailed", loginType, errorCode);
    }

    @Implementation
    public static void LoginOnLoginFinish(long appuid, String appToken, int loginType) {
        Natives.print("LoginOnLoginFinish", appuid, appToken, loginType);
    }

    @Implementation
    public static void LoginOnBindFinish(boolean success, long appUid, String token, int loginType) {
        Natives.print("LoginOnBindFinish", success, appUid, token, loginType);
    }

    @Implementation
    public static void LoginOnSwitchAccountFinish(long appUid, String appToken, int loginType) {
        Natives.print("LoginOnSwitchAccountFinish", appUid, appToken, loginType);
    }

    @Implementation
    public static void LoginOnSwitchAccountFailed(int loginType, int errorCode) {
        Natives.print("LoginOnSwitchAccountFailed", loginType, errorCode);
    }

    @Implementation
    public static void PayOnPayFinished(boolean success, int code, String extra, int productType) {
        Natives.print("PayOnPayFinished", success, code, extra, productType);
    }

    @Implementation
    public static void PayOnQueryGoogleSkuItemDetails(boolean success, int code, String skus) {
        Natives.print("PayOnQueryGoogleSkuItemDetails", success, code, skus);
    }

    @Implementation
    public static void PayOnQueryGoogleSkuSubscriptionItemDetails(boolean success, int code, String skus) {
        Natives.print("PayOnQueryGoogleSkuSubscriptionItemDetails", success, code, skus);
    }

    @Implementation
    public static void PayOnGetGoogleConsumeGoods(String[] goods) {
        Natives.print("PayOnGetGoogleConsumeGoods", (Object) goods);
    }

    @Implementation
    public static void PayOnGetGoogleConsumePointsGoods(String[] goods) {
        Natives.print("PayOnGetGoogleConsumePointsGoods", (Object) goods);
    }

    @Implementation
    public static void CustomerServiceOnReceiveNotification(int unreadCount) {
        Natives.print("CustomerServiceOnReceiveNotification", unreadCount);
    }

    @Implementation
    public static void MiscOnBrowserClosed() {
        Natives.print("MiscOnBrowserClosed");
    }
}
