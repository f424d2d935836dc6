/*
 * Builds every result broadcast in one place, sendBroadcast, and offers shortcuts for the email
 * bind and email code outcomes, where failures carry an "err_code" extra. One eagerly created
 * instance is shared.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.common.constant.Constants;

/**
 * Sends the SDK's results as broadcasts with the SDK's action and a "type" extra; LilithSDK's
 * receiver hands them to the observers.
 */
public class CommSendBroadcast {
    private static final CommSendBroadcast INSTANCE = new CommSendBroadcast();

    public static CommSendBroadcast getInstance() {
        return INSTANCE;
    }

    public void sendBroadcast(Context context, int type, Bundle extras) {
        // The action comes from the application context, which has the same package name as the
        // caller.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context.getApplicationContext()));
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The type is put after the extras, so a "type" key inside the extras is overwritten.
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    public void sendBindEmailSuccessBroadcast(Context context) {
        sendBroadcast(context, Constants.BroadcastConstants.TYPE_BIND_EMAIL_SUCCESS, null);
    }

    public void sendBindEmailFailBroadcast(Context context, int errCode) {
        sendBroadcast(context, Constants.BroadcastConstants.TYPE_BIND_EMAIL_FAIL, errorExtras(errCode));
    }

    public void sendEmailCodeSuccessBroadcast(Context context) {
        sendBroadcast(context, Constants.BroadcastConstants.TYPE_EMAIL_CODE_SUCCESS, null);
    }

    public void sendEmailCodeFailBroadcast(Context context, int errCode) {
        sendBroadcast(context, Constants.BroadcastConstants.TYPE_EMAIL_CODE_FAIL, errorExtras(errCode));
    }

    private static Bundle errorExtras(int errCode) {
        Bundle extras = new Bundle();
        extras.putInt("err_code", errCode);
        return extras;
    }
}
