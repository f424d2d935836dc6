package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.base.report.ali.AliLogReporter;
import com.galnotra.sdk.base.web.BrowserActivity;
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager;
import com.galnotra.sdk.common.constant.Constants.BroadcastConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.customerservice.CustomerServiceVendor;
import com.galnotra.sdk.report.ReportService;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: settings, lifecycle reports, account, device, customer-service and report
 * calls. Results reach the registered observers on the main thread through the SDK's broadcasts.
 * The account screens are the subclass's (LilithSDKUILess).
 */
public abstract class LilithSDK {
    private static final String TAG = "LilithSDK";
    private static LilithSDK sInstance;

    private final List<UILessSDKObserver> mObservers = new CopyOnWriteArrayList<>();
    private Context mReceiverContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    protected LilithSDK() {
    }

    /** Creates the one instance, of the class given, on the first call. */
    public static synchronized <T extends LilithSDK> T getInstance(Class<T> sdkClass) {
        if (sInstance == null) {
            try {
                sInstance = sdkClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + sdkClass.getName(), e);
            }
        }
        return sdkClass.cast(sInstance);
    }

    /** The instance created by getInstance(Class), or null before it. */
    public static synchronized LilithSDK getInstance() {
        return sInstance;
    }

    // Settings and set-up

    /**
     * Starts the SDK in the application: its context, its log reporter and the receiver that hands
     * the SDK's broadcasts to the observers. Observers of an earlier start are dropped.
     */
    public void init(Application app) {
        unInit();
        SDKConfig.INSTANCE.setContext(app.getApplicationContext());
        LLog.setLogReporter(new AliLogReporter());
        mReceiverContext = app.getApplicationContext();
        ContextCompat.registerReceiver(mReceiverContext, mReceiver,
                new IntentFilter(BroadcastConstants.getRequiredAction(mReceiverContext)), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Drops the observers and listeners, stops receiving results and closes the log reporter. */
    public void unInit() {
        mObservers.clear();
        CustomerServiceVendor.getInstance().setListener(null);
        if (mReceiverContext != null) {
            try {
                mReceiverContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                LLog.d(TAG, "unInit: receiver was already unregistered");
            }
            mReceiverContext = null;
        }
        LLog.setLogReporter(null);
    }

    /** Kills the app's process after delayMillis. */
    public void killSDKProcess(long delayMillis) {
        ThreadManager.getUIHandler().postDelayed(() -> {
            LLog.i(TAG, "killing the process " + Process.myPid());
            Process.killProcess(Process.myPid());
        }, delayMillis);
    }

    public void addSDKObserver(UILessSDKObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void setShouldUseOverridedConfig(boolean shouldUse) {
        SDKConfig.INSTANCE.setShouldUseOverridedConfig(shouldUse);
    }

    public void setInitConfig(Bundle config) {
        SDKConfig.INSTANCE.setInitConfig(config);
    }

    public void setLocale(Locale locale) {
        SDKConfig.INSTANCE.setLocale(locale);
    }

    /** One of ActivityInfo.SCREEN_ORIENTATION_*; the SDK's screens take it. */
    public void setOrientation(int orientation) {
        SDKConfig.INSTANCE.setOrientation(orientation);
    }

    public String getAppId(Context context) {
        return SDKConfig.INSTANCE.getConfigParams().getAppId();
    }

    // Lifecycle: each call is uploaded to the log store as a lifecycle event.

    public void reportOnCreate(Activity activity) {
        reportLifecycle("onCreate", activity);
    }

    public void reportStart(Activity activity) {
        reportLifecycle("onStart", activity);
    }

    /** Also hands the purchases billing still holds to the observers. */
    public void reportResume(Activity activity) {
        reportLifecycle("onResume", activity);
        GooglePayManager.getInstance().queryUnfinishedPurchases();
    }

    public void reportPause(Activity activity) {
        reportLifecycle("onPause", activity);
    }

    public void reportStop(Activity activity) {
        reportLifecycle("onStop", activity);
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
        reportLifecycle("onNewIntent", activity, "action", intent == null ? null : intent.getAction());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reportLifecycle("onActivityResult", activity, "request_code", String.valueOf(requestCode), "result_code", String.valueOf(resultCode));
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        reportLifecycle("onRequestPermissionsResult", activity, "request_code", String.valueOf(requestCode),
                "permissions", Arrays.toString(permissions), "results", Arrays.toString(grantResults));
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        reportLifecycle("onKeyUp", activity, "key_code", String.valueOf(keyCode));
    }

    private void reportLifecycle(String call, Activity activity, String... details) {
        HashMap<String, String> params = new HashMap<>();
        params.put("call", call);
        params.put("activity", activity == null ? "null" : activity.getClass().getName());
        for (int i = 0; i + 1 < details.length; i += 2) {
            params.put(details[i], String.valueOf(details[i + 1]));
        }
        LLog.uploadLogWithRootNewFormat("sdk_lifecycle", "info", "Lifecycle", params);
    }

    // Account: the screens are the subclass's.

    public abstract void startLogin(Activity activity);

    public abstract void startLogin(Activity activity, int loginScene);

    public abstract void startSwitchAccount(Activity activity);

    public abstract void startSwitchAccount(Activity activity, LoginType type);

    public abstract void showSwitchAccount(Activity activity);

    public abstract void switchOrLinkAccount(Activity activity);

    public abstract void startBindAccount(Activity activity);

    public abstract void bindLogin(Activity activity, LoginType loginType);

    public abstract void startBindEmailUseSDK(Activity activity);

    public abstract void startBindEmail(Activity activity, String email, String verifyCode);

    public abstract void startSendEmailCode(Activity activity, String email);

    public abstract void startCodeTest(Activity activity, String codeMode);

    public abstract void startCancelAccount(Activity activity);

    /** Forgets the remembered account, so the next login signs in a new one. */
    public boolean clearAutoLogin() {
        UserManager.getInstance().setCurrentUser(null);
        return true;
    }

    public User queryCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    public UserInfo queryCurrentUserInfo() {
        User user = queryCurrentUser();
        return user == null ? null : user.userInfo;
    }

    public boolean isCurrentUserNewReg() {
        User user = queryCurrentUser();
        return user != null && user.userInfo.isNewReg();
    }

    /** The signed-in account's id on the account service (its app uid), 0 when signed out. */
    public long queryLilithId() {
        User user = queryCurrentUser();
        return user == null ? 0 : user.getAppUid();
    }

    // Pay

    public void startPay(Activity activity, String sku, String extraInfo) {
        GooglePayManager.getInstance().startPay(activity, sku, extraInfo);
    }

    public void querySkuItemDetails(String[] skus, SDKRemoteCallback callback) {
        GooglePayManager.getInstance().querySkuItemDetails(skus, BillingClient.ProductType.INAPP, callback);
    }

    public void querySkuItemDetailsSub(String[] skus, SDKRemoteCallback callback) {
        GooglePayManager.getInstance().querySkuItemDetails(skus, BillingClient.ProductType.SUBS, callback);
    }

    public void consumeGoods(String[] skus, String[] purchaseData) {
        GooglePayManager.getInstance().consumeGoods(skus, purchaseData);
    }

    // Browser

    /** Opens the SDK's browser screen on url, in the SDK's orientation; flag is added to the intent's flags. */
    public void startBrowserActivity(Activity activity, String url, String referer, int flag) {
        BrowserActivity.start(activity, url, referer, SDKConfig.INSTANCE.getOrientation(), false, flag);
    }

    /** Opens the browser screen on url full screen (no header until the page asks for one). */
    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        BrowserActivity.start(activity, url, null, orientation, true, 0);
    }

    // Device

    /**
     * Works out the device's score off the main thread from its memory and processor count; the
     * observers get it through deviceScoreCall as {"score":0-100,"total_memory":bytes,"cpu_count":n}.
     */
    public void getDeviceSore() {
        final Context context = SDKConfig.INSTANCE.getContext();
        ThreadManager.getExecutor().execute(() -> {
            long memory = DeviceUtils.getTotalMemorySize();
            int cpus = Runtime.getRuntime().availableProcessors();
            // Half the score from memory (full at 8 GB), half from processors (full at 8).
            long score = Math.min(50, memory * 50 / (8L << 30)) + Math.min(50, cpus * 50 / 8);
            Bundle extras = new Bundle();
            try {
                extras.putString("data", new JSONObject().put("score", score)
                        .put("total_memory", memory).put("cpu_count", cpus).toString());
            } catch (JSONException e) {
                LLog.e(TAG, "getDeviceSore: " + e);
            }
            CommSendBroadcast.getInstance().sendBroadcast(context, BroadcastConstants.TYPE_DEVICE_SCORE, extras);
        });
    }

    // Customer service, through the vendor's library

    public void showFAQs(Activity activity, Bundle extraData) {
        CustomerServiceVendor.getInstance().showFAQs(activity, extraData);
    }

    public void showConversation(Activity activity, Bundle extraData) {
        CustomerServiceVendor.getInstance().showConversation(activity, extraData);
    }

    public void showRate(Activity activity, String text, CustomerServiceInterface.RateActionListener listener) {
        CustomerServiceVendor.getInstance().showRate(activity, text, listener);
    }

    public int getUnreadMsgCount() {
        return CustomerServiceVendor.getInstance().getUnreadCount();
    }

    /** null unregisters the listener. */
    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener listener) {
        CustomerServiceVendor.getInstance().setListener(listener);
    }

    /** Kept for the next conversation. */
    public void saveExtraInfo(Bundle extraInfo) {
        CustomerServiceVendor.getInstance().saveExtraInfo(extraInfo);
    }

    // Reports: an event without a name is not reported (false).

    public boolean reportToLilith(String eventName, String... args) {
        return !TextUtils.isEmpty(eventName) && ReportService.SDK.report(eventName, false, null, null, 0, args);
    }

    /** Like reportToLilith, but sent at once rather than batched. */
    public boolean reportToLilithImmediate(String eventName, String... args) {
        return !TextUtils.isEmpty(eventName) && ReportService.SDK.report(eventName, true, null, null, 0, args);
    }

    public boolean report(String eventName, Bundle extra, String... args) {
        return !TextUtils.isEmpty(eventName) && ReportService.THIRD_PARTY.report(eventName, false, extra, null, 0, args);
    }

    public boolean reportWithRevenue(String eventName, Bundle extra, String currency, double revenue, String... args) {
        return !TextUtils.isEmpty(eventName) && ReportService.THIRD_PARTY.report(eventName, false, extra, currency, revenue, args);
    }

    /** Hands one of the SDK's result broadcasts to every observer (main thread). */
    private void dispatch(Intent intent) {
        long uid = intent.getLongExtra("app_uid", 0);
        String token = intent.getStringExtra("app_token");
        LoginType loginType = LoginType.parseValue(intent.getIntExtra("login_type", 0), 0);
        int errCode = intent.getIntExtra("err_code", 0);
        int type = intent.getIntExtra("type", 0);
        if (type == BroadcastConstants.TYPE_BIND_EMAIL_SUCCESS || type == BroadcastConstants.TYPE_BIND_EMAIL_FAIL) {
            // An e-mail bind is a bind of the signed-in account with the e-mail login.
            User user = queryCurrentUser();
            uid = user == null ? 0 : user.getAppUid();
            token = user == null ? null : user.getAppToken();
            loginType = LoginType.TYPE_EMAIL;
        }
        for (UILessSDKObserver observer : mObservers) {
            switch (type) {
                case BroadcastConstants.TYPE_LOGIN_FINISH:
                    observer.onLoginFinish(uid, token, loginType);
                    break;
                case BroadcastConstants.TYPE_LOGIN_FAILED:
                    observer.onLoginFailed(loginType, errCode);
                    break;
                case BroadcastConstants.TYPE_BIND_FINISH:
                    observer.onBindFinish(intent.getBooleanExtra("success", false), uid, token, loginType);
                    break;
                case BroadcastConstants.TYPE_BIND_EMAIL_SUCCESS:
                case BroadcastConstants.TYPE_BIND_EMAIL_FAIL:
                    observer.onBindFinish(type == BroadcastConstants.TYPE_BIND_EMAIL_SUCCESS, uid, token, loginType);
                    break;
                case BroadcastConstants.TYPE_SWITCH_FINISH:
                    observer.onSwitchAccountFinish(uid, token, loginType);
                    break;
                case BroadcastConstants.TYPE_SWITCH_FAILED:
                    observer.onSwitchAccountFailed(loginType, errCode);
                    break;
                case BroadcastConstants.TYPE_PAY_FINISH:
                    observer.onPayFinish(intent.getBooleanExtra("success", false), errCode,
                            intent.getStringExtra("extra"), PayType.parseValue(intent.getIntExtra("pay_type", 0)));
                    break;
                case BroadcastConstants.TYPE_CONSUME_GOODS:
                    observer.onGetConsumeGoods(intent.getStringArrayExtra("goods"));
                    break;
                case BroadcastConstants.TYPE_CONSUME_POINTS_GOODS:
                    observer.onGetConsumePointsGoods(intent.getStringArrayExtra("goods"));
                    break;
                case BroadcastConstants.TYPE_DEVICE_SCORE:
                    observer.deviceScoreCall(intent.getStringExtra("data"));
                    break;
                case BroadcastConstants.TYPE_BROWSER_CLOSED:
                    observer.onBrowserActvitiyClosed();
                    break;
                default:
                    // The e-mail code results have no observer call; they are for broadcast listeners.
                    break;
            }
        }
    }
}
