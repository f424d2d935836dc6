/*
 * One callback per SDK outcome: login, bind and account switch with the account's uid, token and
 * login type; login and switch failures with an error code; pay results with the game's extra
 * info; product id lists; a device score as JSON text; and the browser screen closing.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * Receives the SDK's results on the main thread; register it with LilithSDK.addSDKObserver.
 */
public interface UILessSDKObserver {
    void onLoginFinish(long appUid, String appToken, LoginType type);

    void onLoginFailed(LoginType type, int errorCode);

    void onBindFinish(boolean success, long appUid, String token, LoginType type);

    void onSwitchAccountFinish(long appUid, String appToken, LoginType type);

    void onSwitchAccountFailed(LoginType type, int errorCode);

    void onPayFinish(boolean success, int code, String extra, PayType productType);

    void onGetConsumeGoods(String[] skuStrs);

    void onGetConsumePointsGoods(String[] skuStrs);

    void deviceScoreCall(String deviceScoreResultJasonString);

    void onBrowserActvitiyClosed();
}
