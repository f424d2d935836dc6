/*
 * Implements the LilithSDK account entry points by sending each one to AccountNavigator pages, to
 * direct AccountServiceFactory calls, or to a log line alone. Direct service results, and some
 * rejected requests, reach the caller as CommSendBroadcast broadcasts rather than as return
 * values. The login and profile entry points also open a reporting session: they upload an
 * account_session_start event carrying a new session id and the name of the API called. Several
 * methods read the current user from UserManager and return early when there is none.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.util.Log;

import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.interfaces.account.BindFailResult;
import com.galnotra.sdk.account.interfaces.account.SendCodeResult;
import com.galnotra.sdk.account.report.LoginUiFunnel;
import com.galnotra.sdk.account.ui.AccountNavigator;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.SendCodeScene;
import com.galnotra.sdk.common.constant.SendCodeType;
import com.galnotra.sdk.common.util.CommonReportUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.HashMap;

import kotlin.Unit;

public class LilithSDKUILess extends LilithSDK {
    private static final String TAG = "LilithUILess";
    @Override
    public void startLogin(Activity activity) {
        // Runs before the null check, so it happens even when the method then returns early with
        // no activity.
        LoginUiFunnel.callLogin();
        if (activity == null) {
            return;
        }

        // Every call takes a new session id, which is sent as a string with api_calling in the
        // event map.
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("session_id", String.valueOf(sessionId));
        eventValue.put("api_calling", "llh_startLogin");

        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", eventValue);

        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    /**
     * Takes exactly the same steps as startLogin(Activity): funnel call, null check, session
     * event, then the auto-login page.
     */
    @Override
    public void startLogin(Activity activity, int loginScene) {
        LoginUiFunnel.callLogin();
        if (activity == null) {
            return;
        }

        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("session_id", String.valueOf(sessionId));
        eventValue.put("api_calling", "llh_startLogin");
        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", eventValue);
        AccountNavigator.INSTANCE.showAutoLogin(activity);
    }

    /**
     * Only logs an error; nothing is shown.
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        Log.e(TAG, "startSwitchAccount: Deprecated");
    }

    @Override
    public void startBindEmailUseSDK(Activity activity) {
        LLog.d(TAG, "startBindEmailUseSDK");
        if (activity == null) {
            return;
        }

        // Binding needs a logged-in user; without one the call returns silently and no broadcast
        // is sent.
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        // Email already bound: report failure instead of showing the bind page
        if (currentUser.userInfo.containsLoginType(LoginType.TYPE_EMAIL)) {
            // Uses the SDK-wide context from SDKConfig rather than the activity, with 10020201 as
            // the failure code.
            CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(SDKConfig.INSTANCE.getContext(), 10020201);
            return;
        }

        AccountNavigator.INSTANCE.showBindEmail(activity);
    }

    @Override
    public void startBindEmail(Activity activity, String email, String verifyCode) {
        LLog.d(TAG, "startBindEmail");
        if (activity == null) {
            LLog.e(TAG, "startBindEmail activity is null");
            return;
        }

        // Both values are required; if either is null, the method returns after a log line and
        // sends no broadcast.
        if (email == null || verifyCode == null) {
            LLog.e(TAG, "startBindEmail email or verifyCode is null");
            return;
        }

        EmailLoginParams params = new EmailLoginParams();
        // Both inputs are trimmed, so a padded code such as " 1234 " is sent as "1234".
        params.setAccount(email.trim());
        params.setCode(verifyCode.trim());

        // The result arrives asynchronously; both callbacks use the captured activity as the
        // broadcast context, and onError passes the service's error code on unchanged.
        AccountServiceFactory.getInstance().bind(activity, params, new SimpleResultCallback<Unit, BindFailResult>() {
            @Override
            public void onSuccess(Unit unit) {
                LLog.i(TAG, "startBindEmail success");

                CommSendBroadcast.getInstance().sendBindEmailSuccessBroadcast(activity);
            }

            @Override
            public void onError(int code, String msg, BindFailResult data) {
                LLog.e(TAG, "startBindEmail error errCode = " + code + " errMsg = " + msg);

                CommSendBroadcast.getInstance().sendBindEmailFailBroadcast(activity, code);
            }
        });
    }

    @Override
    public void startSendEmailCode(Activity activity, String email) {
        if (activity == null) {
            LLog.e(TAG, "startSendEmailCode activity is null");
            return;
        }

        // Requests a code for the BIND scene with the email as given, untrimmed; the outcome is
        // broadcast, and a failure carries the service's error code.
        AccountServiceFactory.getInstance().sendCode(email, SendCodeType.EMAIL, SendCodeScene.BIND, new SimpleResultCallback<SendCodeResult, SendCodeResult>() {
            @Override
            public void onSuccess(SendCodeResult sendCodeResult) {
                LLog.i(TAG, "startSendEmailCode success");
                CommSendBroadcast.getInstance().sendEmailCodeSuccessBroadcast(activity);

            }

            @Override
            public void onError(int code, String msg, SendCodeResult data) {
                LLog.e(TAG, "startSendEmailCode error errCode = " + code + " errMsg = " + msg);
                CommSendBroadcast.getInstance().sendEmailCodeFailBroadcast(activity, code);

            }
        });
    }

    @Override
    public void startBindAccount(Activity activity) {
        // Logs as deprecated but still opens the bind page, passing false as the second argument.
        Log.e(TAG, "startBindAccount: Deprecated");
        AccountNavigator.INSTANCE.showBind(activity,false);
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType type) {
        Log.e(TAG, "startSwitchAccount: Deprecated");
        // Delegates to showSwitchAccount, so the result is the same for every LoginType.
        showSwitchAccount(activity);
    }

    @Override
    public void bindLogin(final Activity activity, final LoginType loginType) {
        Log.e(TAG, "bindLogin: Deprecated");
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        LLog.d(TAG, "switchOrLinkAccount");
        // Needs both an activity and a logged-in user; otherwise only this debug line is written.
        if (activity == null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d(TAG, "switchOrLinkAccount: activity = " + activity);
            return;
        }
        AccountNavigator.INSTANCE.showProfile(activity);
        // The session event is sent after the profile page is requested, under its own api_calling
        // value.
        int sessionId = CommonReportUtils.getNewSessionId();
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put("session_id", String.valueOf(sessionId));
        eventValue.put("api_calling", "llh_switchOrLinkAccount");

        LLog.uploadLogWithRootNewFormat("account_session_start", "info", "Account", eventValue);
    }

    @Override
    public void startCodeTest(Activity activity, String codeMode) {
        Log.e(TAG, "startCodeTest: Deprecated");
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        AccountNavigator.INSTANCE.showSwitchAccount(activity, new AccountNavigator.SwitchAccountOptions(false,true,true,true,true));
    }

    @Override
    public void startCancelAccount(Activity activity) {
        // Uses the same guard as switchOrLinkAccount, but no session event is sent here.
        if (activity == null || UserManager.getInstance().getCurrentUser() == null) {
            LLog.d("startCancelAccount", "activity = " + activity);
            return;
        }
        AccountNavigator.INSTANCE.showDeleteAccount(activity);
    }
}
