/*
 * Bridges a game's native code to an Android account, payment, device-info and customer-service
 * SDK. The host activity builds one wrapper, which registers an observer with the SDK singleton,
 * and then forwards its lifecycle events through the instance methods. Native code pulls data by
 * calling the instance methods, which mostly delegate to the SDK or its utility classes and turn
 * results into strings, often JSON, with null replaced by "" or "{ }". Asynchronous results come
 * back the other way: the observer, the customer-service listener and the SKU query callbacks
 * convert SDK types to primitives, strings or JSON and call the static native methods.
 */
package com.galnotra.sdk.ue4;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.LilithSDKUILess;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LLHSDKWrapper {

    /**
     * Passed to every getInstance call in this class, so each call asks for the same UI-less
     * implementation class.
     */
    private final static Class<LilithSDKUILess> SDK_CLASS = LilithSDKUILess.class;
    /**
     * Activity handed to every SDK call that needs one; the instance methods depend on it, while
     * the static methods below work without a wrapper.
     */
    protected Activity gameActivity = null;
    /**
     * Field initializers run before a constructor body, so the observer is already non-null when
     * it is registered here. It is registered before the create report is sent, so callbacks
     * caused by that report can reach native code.
     */
    public LLHSDKWrapper(Activity activity)
    {
        gameActivity= activity;
        LilithSDK.getInstance(SDK_CLASS).addSDKObserver(mLLHSDKObserver);
        LilithSDK.getInstance(SDK_CLASS).reportOnCreate(gameActivity);
    }

    /**
     * The static native methods here have their bodies in a native library, and the observer and
     * listeners below call them to deliver results. The device-score JSON arrives as a string, and
     * "-1" is passed when the SDK gives null.
     */
    public static native void DeviceUtilsOnDeviceScoreCall(String deviceScoreResultJasonString);

    public static native void LoginOnLoginFailed(int loginType , int errorCode);

    /**
     * Called from the observer with a non-null token and the login type reduced to its integer
     * code.
     */
    public static native void LoginOnLoginFinish(long appuid ,String appToken , int loginType);

    /**
     * Also receives a failed bind; the token is "" when missing and the type falls back to
     * TYPE_NONE's code when null.
     */
    public static native void LoginOnBindFinish(boolean success, long appUid, String token ,int loginType);

    public static native void LoginOnSwitchAccountFinish(long appUid, String appToken ,int loginType);

    public static native void LoginOnSwitchAccountFailed(int loginType , int errorCode);

    /**
     * The product type is the integer code from PayType, and extra is passed exactly as the SDK
     * supplied it.
     */
    public static native void PayOnPayFinished(boolean success, int code, String extra, int productType);

    /**
     * The skus string is the JSON array text built by Pay_ConvertSkuParamsToString, and it is "[]"
     * when the query failed or returned nothing.
     */
    public static native void PayOnQueryGoogleSkuItemDetails(boolean success, int code, String skus);

    public static native void PayOnQueryGoogleSkuSubscriptionItemDetails(boolean success, int code, String skus);

    /**
     * Receives the SDK's array of SKU strings unchanged.
     */
    public static native void PayOnGetGoogleConsumeGoods(String[] goods);

    public static native void PayOnGetGoogleConsumePointsGoods(String[] goods);

    /**
     * Fires only while CustomerService_setListener has installed mCustomerServiceListener.
     */
    public static native void CustomerServiceOnReceiveNotification(int unreadCount);

    //UILessSDKObserver
    protected final UILessSDKObserver mLLHSDKObserver = new UILessSDKObserver(){
        @Override
        public void onLoginFinish(long appUid, String appToken, LoginType type) {
            // Only the token is checked for null; the login type is dereferenced directly.
            LoginOnLoginFinish(appUid ,appToken == null ? "": appToken,type.getLoginType());
        }

        @Override
        public void onLoginFailed(LoginType type, int errorCode) {
            LoginOnLoginFailed(type.getLoginType(), errorCode);
        }

        @Override
        public void onBindFinish(boolean success, long appUid, String token, LoginType type) {
            // Unlike the other login callbacks, this one also allows a null type and reports it as
            // TYPE_NONE's code.
            LoginOnBindFinish(success, appUid,token== null ? "" : token,(type == null ? LoginType.TYPE_NONE : type).getLoginType());
        }

        @Override
        public void onSwitchAccountFinish(long appUid, String appToken, LoginType type) {
            LoginOnSwitchAccountFinish(appUid,appToken == null ? "": appToken,type.getLoginType());
        }

        @Override
        public void onSwitchAccountFailed(LoginType type, int errorCode) {
            LoginOnSwitchAccountFailed(type.getLoginType(),errorCode);
        }

        @Override
        public void onPayFinish(boolean success, int code, String extra, PayType productType) {
            PayOnPayFinished(success,code,extra,productType.getPayType());
        }

        @Override
        public void onGetConsumeGoods(String[] skuStrs) {
            PayOnGetGoogleConsumeGoods(skuStrs);
        }

        @Override
        public void onGetConsumePointsGoods(String[] skuStrs) {
            PayOnGetGoogleConsumePointsGoods(skuStrs);
        }

        @Override
        public void deviceScoreCall(String deviceScoreResultJasonString) {
            // The string "-1" stands in for a missing result, so native code always receives a
            // non-null string.
            DeviceUtilsOnDeviceScoreCall(deviceScoreResultJasonString == null ? "-1" : deviceScoreResultJasonString);
        }

        @Override
        public void onBrowserActvitiyClosed() {
            // Only route by which native code learns that the browser started by
            // Misc_startBrowserActivity was closed.
            MiscOnBrowserClosed();
        }

    };
    //UILessSDKObserver End >>> =============================================================

    //LilithSDK

    public static void setShouldUseOverridedConfig(boolean shouldUse) {
        LilithSDK.getInstance(SDK_CLASS).setShouldUseOverridedConfig(shouldUse);
    }
    public static void attachBaseContext(Context base) {
    }

    /**
     * Takes the Application, so it can run at process start before any wrapper is built.
     */
    public static final void init(Application app) {
        LilithSDK.getInstance(SDK_CLASS).init(app);
    }

    public static void setLocale(Locale locale) {
        LilithSDK.getInstance(SDK_CLASS).setLocale(locale);
    }

    public static void setInitConfig(Bundle data) {
        LilithSDK.getInstance(SDK_CLASS).setInitConfig(data);
    }

    public static void setOrientation(int orientation) {
        LilithSDK.getInstance(SDK_CLASS).setOrientation(orientation);
    }

    /**
     * Uninitializes the SDK before asking it to kill its process, so shutdown work runs while the
     * SDK still exists.
     */
    public static void onTerminate() {
        LilithSDK.getInstance(SDK_CLASS).unInit();
        LilithSDK.getInstance(SDK_CLASS).killSDKProcess(0L);
    }

    /**
     * The lifecycle methods below must be called by the host activity from its own callbacks. Each
     * forwards the event with gameActivity and not with the activity that received it.
     */
    public void onNewIntent(Intent intent) {
        LilithSDK.getInstance(SDK_CLASS).reportOnNewIntent(gameActivity, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LilithSDK.getInstance(SDK_CLASS).onActivityResult(gameActivity, requestCode, resultCode, data);
    }

    public void onStart() {
        LilithSDK.getInstance(SDK_CLASS).reportStart(gameActivity);
    }

    public void onStop() {
        LilithSDK.getInstance(SDK_CLASS).reportStop(gameActivity);
    }

    public void onResume() {
        LilithSDK.getInstance(SDK_CLASS).reportResume(gameActivity);
    }

    public void onWindowFocusChanged (boolean hasFocus) {
    }

    public void onPause() {
        LilithSDK.getInstance(SDK_CLASS).reportPause(gameActivity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LilithSDK.getInstance(SDK_CLASS).onRequestPermissionsResult(gameActivity, requestCode, permissions, grantResults);
    }

    /**
     * Reports the key to the SDK but always returns false, whatever the SDK did with the event.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LilithSDK.getInstance(SDK_CLASS).reportKeyUpEvent(gameActivity, keyCode, event);
        return false;
    }

    //Login
    public void Login_startLogin() {
        LilithSDK.getInstance(SDK_CLASS).startLogin(gameActivity);
    }

    public void Login_switchOrLinkAccount() {
        LilithSDK.getInstance(SDK_CLASS).switchOrLinkAccount(gameActivity);
    }

    /**
     * Returns the SDK's own result for clearing the stored automatic login.
     */
    public boolean Login_clearAutoLogin() {
        return LilithSDK.getInstance(SDK_CLASS).clearAutoLogin();
    }

    /**
     * Builds a flat JSON object from the current user, for example
     * {"appUid":42,"appToken":"","loginType":<code>,"name":"","isGuest":true,...}. It returns "{
     * }" when there is no user or when building the JSON fails.
     */
    public String Login_queryCurrentUser() {
        User user = LilithSDK.getInstance(SDK_CLASS).queryCurrentUser();
        if (user != null) {
            try {
                JSONObject toReturn = new JSONObject();
                toReturn.put("appUid",user.getAppUid());
                // A null token or name becomes "" so native parsing always finds a string under
                // these keys.
                toReturn.put("appToken", user.getAppToken() == null ? "":user.getAppToken());
                toReturn.put("loginType", user.getLoginType().getLoginType());
                toReturn.put("name", user.getName() != null ? user.getName() : "");
                toReturn.put("isGuest",user.isGuest());
                toReturn.put("isSafe", user.isSafe());
                toReturn.put("limitDeviceCount",user.getLimitDeviceCount());
                return toReturn.toString();
            }catch (JSONException e){
                LogUtils.e("LLHSDKUE4", "LLHSDK_Login_queryCurrentUser:JSONException", e);
            }
        }
        return "{ }";
    }

    /**
     * Serializes the extended user info to JSON, with null strings turned into "", and returns "{
     * }" when there is no info or serialization fails.
     */
    public String Login_queryCurrentUserInfo() {
        UserInfo user = LilithSDK.getInstance(SDK_CLASS).queryCurrentUserInfo();
        if (user != null) {
            try {
                JSONObject toReturn = new JSONObject();
                toReturn.put("associatePhone",user.getAssociatePhone() == null ? "" : user.getAssociatePhone());
                toReturn.put("associateEmail",user.getAssociateEmail() == null ? "" : user.getAssociateEmail());
                toReturn.put("userRegion",user.getUserRegion() == null ? "" : user.getUserRegion());
                toReturn.put("ip", user.getIp() != null ? user.getIp() : "");
                toReturn.put("restPoint", user.getRestPoint());
                toReturn.put("bDomesticHasBindAnyOne",user.domesticHasBindAnyOne());
                toReturn.put("bNewReg",user.isNewReg());
                toReturn.put("bIdentified",user.isIdentified());
                toReturn.put("bAbusePrevented",user.isAbusePrevented());
                // Bound login types become an array of integer codes, in the order the SDK's
                // collection iterates.
                JSONArray array = new JSONArray();
                for (LoginType item : user.getBoundLoginTypes()) {
                    array.put(item.getLoginType());
                }
                toReturn.put("boundTypes",array);
                // JSON object keys must be strings, so the enum-keyed map is flattened into an
                // array of pairs. For example, a type with code 3 that maps to {"openid":"x"}
                // becomes {"loginType":3,"map":{"openid":"x"}}.
                JSONArray boundInfoMap = new JSONArray();
                for (Map.Entry<LoginType, Map<String, String>> entry : user.getBoundInfoMap().entrySet()) {
                    int loginTypeCode = entry.getKey().getLoginType();
                    Map<String,String> info = entry.getValue();
                    JSONObject object = new JSONObject();
                    for (Map.Entry<String,String> itemMap : info.entrySet()) {
                        object.put(itemMap.getKey(),itemMap.getValue());
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("loginType", loginTypeCode);
                    jsonObject.put("map", object);
                    boundInfoMap.put(jsonObject);
                }
                toReturn.put("boundInfoMap",boundInfoMap);
                // The extra string pairs are copied one to one into a nested object stored under
                // "userExtra".
                JSONObject object = new JSONObject();
                for (Map.Entry<String,String> entry : user.getUserExtra().entrySet()) {
                    object.put(entry.getKey(),entry.getValue());
                }
                toReturn.put("userExtra",object);
                return toReturn.toString();
            }catch (JSONException e){
                LogUtils.e("LLHSDKUE4", "LLHSDK_Login_queryCurrentUserInfo:JSONException", e);
            }
        }
        return "{ }";
    }

    public boolean Login_isCurrentUserNewReg() {
        return LilithSDK.getInstance(SDK_CLASS).isCurrentUserNewReg();
    }
//End >>> =============================================================

    //Pay
    public void Pay_startGooglePay(String sku, String extraInfo) {
        // Starts a purchase against gameActivity. The outcome arrives later through onPayFinish
        // and PayOnPayFinished, not as a return value.
        LilithSDK.getInstance(SDK_CLASS).startPay(gameActivity,sku,extraInfo);
    }

    public void Pay_startGooglePaySubscription(String sku, String extraInfo) {
        LilithSDK.getInstance(SDK_CLASS).startPay(gameActivity,sku,extraInfo);
    }

    /**
     * Asynchronous: the method returns at once, and the details reach native code through
     * PayOnQueryGoogleSkuItemDetails as a JSON array string.
     */
    public void Pay_queryGoogleSkuItemDetails(String[] skuArray) {
        LilithSDK.getInstance(SDK_CLASS).querySkuItemDetails(skuArray, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle data) {
                PayOnQueryGoogleSkuItemDetails(success,code,Pay_ConvertSkuParamsToString(success,data));
            }
        });
    }

    /**
     * Same flow as the in-app query, but it uses the SDK's subscription query and a separate
     * native callback.
     */
    public void Pay_queryGoogleSkuSubscriptionItemDetails(String[] skuArray) {
        LilithSDK.getInstance(SDK_CLASS).querySkuItemDetailsSub(skuArray, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle data) {
                PayOnQueryGoogleSkuSubscriptionItemDetails(success,code,Pay_ConvertSkuParamsToString(success,data));
            }
        });
    }

    /**
     * Passes both arrays to the SDK unchanged; any pairing between them is up to the SDK.
     */
    public void Pay_consumeGoogleGoods(String[] skuArray ,String[] purchaseDataArray) {
        LilithSDK.getInstance(SDK_CLASS).consumeGoods(skuArray,purchaseDataArray);
    }

    /**
     * Converts the Bundle from a SKU query into JSON array text. Failure, a null Bundle, a missing
     * "skus" key or an empty list all give "[]".
     */
    protected final String Pay_ConvertSkuParamsToString(boolean success , Bundle data) {
        JSONArray array = new JSONArray();
        if (success && data != null && data.containsKey("skus")) {
            // The value is stored as a Serializable and cast to a list without a check, so the
            // Bundle must hold a List of SkuItem under "skus".
            List<SkuItem> skuItems = (List<SkuItem>) data.getSerializable("skus");
            if (skuItems != null && !skuItems.isEmpty()) {
                for (SkuItem item : skuItems) {
                    if (item == null)  {
                        continue;
                    }
                    // 0 = in-app, 1 = subscription, -1 = unknown
                    int type = -1;
                    // Comparison runs on the constant, so a null item type simply stays at -1. For
                    // example, "subs" gives 1 and "consumable" gives -1.
                    if ("inapp".equals(item.getType())) {
                        type = 0;
                    } else if("subs".equals(item.getType())) {
                        type = 1;
                    }
                    JSONObject object = new JSONObject();
                    // A JSONException here drops only this item, and the rest of the list is still
                    // serialized.
                    try {
                        object.put("title",item.getTitle());
                        object.put("description",item.getDescription());
                        // The price is stored under "format_price" and the SKU id under
                        // "product_id"; native code must read these key names.
                        object.put("format_price",item.getPrice());
                        object.put("product_id",item.getSku());
                        object.put("item_type",type);
                        object.put("currency", item.getCurrency());
                        // Copied exactly as returned, with no scaling applied.
                        object.put("price_amount_micros", item.getPriceAmountMicros());
                        object.put("sdk_convert_symbol",item.getSdkConvertSymbol());
                        array.put(object);
                    }catch (JSONException e){
                        LogUtils.e("LLHSDKUE4", "LLHSDK_Pay_ConvertSkuParamsToString:JSONException", e);
                    }
                }
            }
        }
        return array.toString();
    }
    // End<<< =============================================================

    //DeviceUtils
    public String DeviceUtils_getDeviceId() {
        String ret = DeviceUtils.getDeviceId(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getAndroidId() {
        String ret = DeviceUtils.getAndroidId(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getGoogleAdId() {
        String ret = DeviceUtils.getGoogleAdId(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getSerialNumber() {
        String ret = DeviceUtils.getSerialNumber(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getDeviceCarrier() {
        String ret = DeviceUtils.getDeviceCarrier(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getMacAddress() {
        String ret = DeviceUtils.getMacAddress(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getNetworkType() {
        String ret = DeviceUtils.getNetworkType(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getIMSI() {
        String ret = DeviceUtils.getIMSI(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getDeviceType() {
        String ret = DeviceUtils.getDeviceType(gameActivity);
        return ret == null ? "" : ret;
    }

    /**
     * These getters call the utility without a Context, while the ones above pass gameActivity.
     */
    public String DeviceUtils_getDeviceBrand() {
        String ret = DeviceUtils.getDeviceBrand();
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getDeviceModel() {
        String ret = DeviceUtils.getDeviceModel();
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getOSVersion() {
        String ret = DeviceUtils.getOSVersion();
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getTimezoneName() {
        String ret = DeviceUtils.getTimezoneName();
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getCPUModel() {
        String ret = DeviceUtils.getCPUModel();
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getCPUHardWareName() {
        String ret = DeviceUtils.getCPUHardWareName();
        return ret == null ? "" : ret;
    }

    /**
     * Returned as it is, with no null or unit conversion.
     */
    public long DeviceUtils_getTotalMemorySize() {
        return DeviceUtils.getTotalMemorySize();
    }

    public boolean DeviceUtils_isEmulator() {
        // The utility returns a boxed Boolean, so null is mapped to false before unboxing to avoid
        // a NullPointerException.
        Boolean ret = DeviceUtils.isEmulator();
        return ret == null ? false : ret.booleanValue();
    }

    public String DeviceUtils_getDeviceAbi() {
        String ret = DeviceUtils.getDeviceAbi();
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getTotalRAM() {
        String ret = DeviceUtils.getTotalRAM(gameActivity);
        return ret == null ? "" : ret;
    }

    public String DeviceUtils_getAvailableRAM() {
        String ret = DeviceUtils.getAvailableRAM(gameActivity);
        return ret == null ? "" : ret;
    }

    /**
     * Returns nothing; the score arrives later through the observer's deviceScoreCall and
     * DeviceUtilsOnDeviceScoreCall.
     */
    public void DeviceUtils_getDeviceScore() {
        LilithSDK.getInstance(SDK_CLASS).getDeviceSore();
    }

    // AppUtils
    public int AppUtils_getVersionCode() {
        // Primitive results such as this version code are passed through; the string getters below
        // again turn null into "".
        return AppUtils.getVersionCode(gameActivity);
    }

    public String AppUtils_getVersionName() {
        String ret = AppUtils.getVersionName(gameActivity);
        return ret == null ? "" : ret;
    }

    public int AppUtils_getSDKVersionCode() {
        return AppUtils.getSDKVersionCode(gameActivity);
    }

    public String AppUtils_getSDKVersionName() {
        String ret = AppUtils.getSDKVersionName(gameActivity);
        return ret == null ? "" : ret;
    }

    /**
     * Read from the SDK singleton, while the other app getters read from AppUtils.
     */
    public String AppUtils_getAppId() {
        String ret = LilithSDK.getInstance(SDK_CLASS).getAppId(gameActivity);
        return ret == null ? "" : ret;
    }

    public String AppUtils_getAppName() {
        String ret = AppUtils.getAppName(gameActivity);
        return ret == null ? "" : ret;
    }

    public String AppUtils_getChannelID() {
        String ret = AppUtils.getChannelID(gameActivity);
        return ret == null ? "" : ret;
    }

    public String AppUtils_getGameID() {
        String ret = AppUtils.getGameID(gameActivity);
        return ret == null ? "" : ret;
    }

    public boolean AppUtils_isDebuggable() {
        return AppUtils.isDebuggable(gameActivity);
    }

    /**
     * Whether packageName is installed, as reported by AppUtils for gameActivity's context.
     */
    public boolean AppUtils_isPackageInstalled(String packageName) {
        return AppUtils.isPackageInstalled(gameActivity, packageName);
    }

    public String AppUtils_getRunningProcessName() {
        String ret = AppUtils.getRunningProcessName(gameActivity);
        return ret == null ? "" : ret;
    }

    //Localization
    public void Localization_setLocale(String language, String region) {
        // A null or empty language gives the default locale, and a null region becomes "". For
        // example, ("fr", null) gives new Locale("fr", ""), while ("", "US") ignores the region
        // and uses the default.
        Locale locale = (language == null || language.isEmpty()) ? Locale.getDefault() : new Locale(language, region == null ? "" : region);
        LilithSDK.getInstance(SDK_CLASS).setLocale(locale);
    }

    /**
     * Reads the locale through the application context and returns {"language":..,"region":..}
     * using Locale's language and country codes. It returns "{ }" when no locale is found or
     * serialization fails.
     */
    public String Localization_getLocale() {
        Locale local = DeviceUtils.getLocal(gameActivity.getApplicationContext());
        if (local != null) {
            try {
                JSONObject toReturn = new JSONObject();
                toReturn.put("language",local.getLanguage());
                toReturn.put("region",local.getCountry());
                return toReturn.toString();
            }catch (JSONException e){
                LogUtils.e("LLHSDKUE4", "LLHSDK_Login_queryCurrentUser:JSONException", e);
            }
        }
        return "{ }";
    }

    /**
     * The extra data comes in as a JSON string and is converted to a Bundle by LLHSDKJsonHelper
     * before it reaches the SDK.
     */
    public void CustomerService_showFAQs(String extraData){
        LilithSDK.getInstance(SDK_CLASS).showFAQs(gameActivity, LLHSDKJsonHelper.getBundleFromJsonString(extraData));
    }

    public void CustomerService_showConversation(String extraData){
        LilithSDK.getInstance(SDK_CLASS).showConversation(gameActivity, LLHSDKJsonHelper.getBundleFromJsonString(extraData));
    }

    /**
     * Unlike the FAQ and conversation calls, this passes extraData to the SDK as a raw string. The
     * listener ignores every rate action, so nothing is reported back to native code.
     */
    public void CustomerService_showRate(String extraData){

        CustomerServiceInterface.RateActionListener listener = new CustomerServiceInterface.RateActionListener() {
            @Override
            public void onAction(int actionId, Bundle data) {
                //Not Implemented.
            }
        };
        LilithSDK.getInstance(SDK_CLASS).showRate(gameActivity, extraData, listener);
    }

    public int CustomerService_getUnreadMsgCount(){
        return LilithSDK.getInstance(SDK_CLASS).getUnreadMsgCount();
    }

    /**
     * Until this is called, unread-count notifications never reach
     * CustomerServiceOnReceiveNotification; calling it again installs the same listener instance.
     */
    public void CustomerService_setListener(){
        LilithSDK.getInstance(SDK_CLASS).setCustomerServiceListener(mCustomerServiceListener);
    }

    /**
     * Passes null to the SDK to detach the listener installed by CustomerService_setListener.
     */
    public void CustomerService_clearListener(){
        LilithSDK.getInstance(SDK_CLASS).setCustomerServiceListener(null);
    }

    /**
     * Instance field, so every set call on a wrapper registers the same listener object.
     */
    protected final CustomerServiceInterface.CustomerServiceListener mCustomerServiceListener = new CustomerServiceInterface.CustomerServiceListener() {
        @Override
        public void onReceiveNotification(int unreadCount) {
            CustomerServiceOnReceiveNotification(unreadCount);
        }
    };

    /**
     * Converts the JSON string to a Bundle the same way the FAQ and conversation calls do.
     */
    public void CustomerService_saveExtraInfo(String extraData) {
        LilithSDK.getInstance(SDK_CLASS).saveExtraInfo(LLHSDKJsonHelper.getBundleFromJsonString(extraData));
    }

    //Report
    public boolean Report_reportToLilith(String eventName, String... args){
        return LilithSDK.getInstance(SDK_CLASS).reportToLilith(eventName, args);
    }

    public boolean Report_reportToLilithImmediate(String eventName, String... args) {
        return LilithSDK.getInstance(SDK_CLASS).reportToLilithImmediate(eventName, args);
    }

    /**
     * Uses the SDK's general report call with null as its second argument.
     */
    public boolean Report_reportToThirdParty(String eventName, String... args) {
        return LilithSDK.getInstance(SDK_CLASS).report(eventName, null, args);
    }

    /**
     * Adds the currency symbol and revenue sum, again with null as the second argument.
     */
    public boolean Report_reportRevenueToThirdParty(String eventName, String currencySymbol, double revSum, String... args) {
        return LilithSDK.getInstance(SDK_CLASS).reportWithRevenue(eventName, null, currencySymbol, revSum,args);
    }

    // Misc
    public void Misc_startBrowserActivity(String url, String referer, int flag) {
        LilithSDK.getInstance(SDK_CLASS).startBrowserActivity(gameActivity, url, referer, flag);
    }

    /**
     * Declared here but called only from the observer's onBrowserActvitiyClosed.
     */
    public static native void MiscOnBrowserClosed();
    //Misc End <<< =============================================================
}
