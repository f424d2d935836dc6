/*
 * Stand-in for the SDK's account service (a server not available here). It sends e-mail codes
 * (keeping the one last sent to each address and writing it to the Android log) and binds an
 * e-mail to the signed-in account when the code matches.
 */
package com.galnotra.sdk.account;

import android.app.Activity;
import android.util.Log;
import android.util.Patterns;

import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.interfaces.account.BindFailResult;
import com.galnotra.sdk.account.interfaces.account.SendCodeResult;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.core.async.SimpleResultCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

public class AccountServiceFactory {
    private static final String TAG = "AccountService";
    public static final int ERR_BAD_EMAIL = 10020101;
    public static final int ERR_WRONG_CODE = 10020102;
    public static final int ERR_NOT_SIGNED_IN = 10020103;
    private static final AccountServiceFactory INSTANCE = new AccountServiceFactory();

    private final Map<String, String> mSentCodes = new HashMap<>();

    public static AccountServiceFactory getInstance() {
        return INSTANCE;
    }

    /** The code is worked out from the address, so a call file can bind with it. */
    public synchronized void sendCode(String email, SendCodeType type, SendCodeScene scene, SimpleResultCallback<SendCodeResult, SendCodeResult> callback) {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            callback.onError(ERR_BAD_EMAIL, "malformed e-mail address: " + email, new SendCodeResult());
            return;
        }
        String address = email.trim().toLowerCase(Locale.ROOT);
        String code = String.format(Locale.ROOT, "%06d", (address.hashCode() & 0x7fffffff) % 1000000);
        mSentCodes.put(address, code);
        Log.i(TAG, "sent " + type + " code " + code + " for " + scene + " to " + address);
        callback.onSuccess(new SendCodeResult());
    }

    public synchronized void bind(Activity activity, EmailLoginParams params, SimpleResultCallback<Unit, BindFailResult> callback) {
        User user = UserManager.getInstance().getCurrentUser();
        String address = params.getAccount().toLowerCase(Locale.ROOT);
        if (user == null) {
            callback.onError(ERR_NOT_SIGNED_IN, "no signed-in account", new BindFailResult());
        } else if (!params.getCode().equals(mSentCodes.get(address))) {
            callback.onError(ERR_WRONG_CODE, "wrong code for " + address, new BindFailResult());
        } else {
            mSentCodes.remove(address);
            user.userInfo.bind(LoginType.TYPE_EMAIL, Collections.singletonMap("account", address));
            UserManager.getInstance().setCurrentUser(user);
            Log.i(TAG, "bound " + address + " to " + user.getAppUid());
            callback.onSuccess(Unit.INSTANCE);
        }
    }

    /** The e-mail bound to the signed-in account, or "". */
    public String getLilithBindAccount() {
        User user = UserManager.getInstance().getCurrentUser();
        String email = user == null ? null : user.userInfo.getAssociateEmail();
        return email == null ? "" : email;
    }
}
