/*
 * Wraps the ITMGContext voice engine in one shared instance that enters, switches and leaves voice
 * rooms, controls mic, speaker, range audio and server audio routes, and reports engine events
 * through GmeNotifier or a room callback. init must run first: it keeps a weak context, attaches
 * the permission helper and, on the main thread, initializes the engine with the current user's
 * offset id and registers this object with GmeEventDispatcher for eight event types. Public
 * operations reach the engine through runOnMainLoop and are dropped once the stored context is
 * gone. Entering and switching rooms first fetch a token from the server; outcomes arrive later in
 * onMainEvent, which keeps userList of IM-form ids for the current room.
 */
package sh.lilith.lilithchat.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.tencent.TMG.ITMGContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.activities.PermissionHost;
import sh.lilith.lilithchat.common.network.ApiClient;
import sh.lilith.lilithchat.common.network.DataCallback;
import sh.lilith.lilithchat.config.SdkConfig;
import sh.lilith.lilithchat.lib.log.LogUtil;
import sh.lilith.lilithchat.lib.thread.ThreadUtil;
import sh.lilith.lilithchat.lib.util.SnackbarUtil;
import sh.lilith.lilithchat.sdk.GmeNotifier;
import sh.lilith.lilithchat.sdk.SdkStrings;

/**
 * Acts as its own PermissionHost so microphone permission results come back here, and as a
 * GmeEventListener so the dispatcher delivers engine events to onMainEvent.
 */
public class GmeManager implements PermissionHost, GmeEventListener {

    /**
     * Work that needs a live context on the main thread; runOnMainLoop supplies the context stored
     * by init and skips the work when it is gone.
     */
    private interface MainLoopCallback {
        void onMainLoopCallback(Context context);
    }

    /**
     * Request code for the RECORD_AUDIO request; the result handler and the three message lookups
     * answer only for this code.
     */
    private static final int REQUEST_CODE_MIC = 30008;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile GmeManager instance;

    /**
     * Weak so this instance does not keep the context alive; once it is collected, getContext
     * returns null, queued engine calls are skipped and the state queries return false.
     */
    private WeakReference<Context> contextRef = null;
    private static final String logTag = GmeManager.class.getSimpleName();

    /**
     * Read once when the class loads; the same value goes to engine Init and to every token
     * request.
     */
    private static final String appId = SdkConfig.getInstance().getGmeConfig().getAppId();

    private PermissionHost.PermissionHelper permissionHelper;

    /**
     * IM-form ids of users in the current room, built from USER_UPDATE events. It is cleared on
     * exit, disconnect and a successful switch token, so a new room rebuilds it from scratch;
     * being a set, a user reported twice appears once.
     */
    private Set<String> userList = new HashSet<>();

    /**
     * Two-way tables between the engine's route enums and the integer codes 1 to 4 used by
     * callers; the send and receive tables share the same numbering.
     */
    private static final Map<ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE, Integer> sendTypeCodes = new LinkedHashMap<>();
    private static final Map<ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE, Integer> recvTypeCodes = new LinkedHashMap<>();

    static {
        sendTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE.AUDIO_ROUTE_NOT_SEND_TO_ANYONE, 1);
        sendTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE.AUDIO_ROUTE_SEND_TO_ALL, 2);
        sendTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE.AUDIO_ROUTE_SEND_BLACK_LIST, 3);
        sendTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE.AUDIO_ROUTE_SEND_WHITE_LIST, 4);

        recvTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE.AUDIO_ROUTE_NOT_RECV_FROM_ANYONE, 1);
        recvTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE.AUDIO_ROUTE_RECV_FROM_ALL, 2);
        recvTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE.AUDIO_ROUTE_RECV_BLACK_LIST, 3);
        recvTypeCodes.put(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE.AUDIO_ROUTE_RECV_WHITE_LIST, 4);
    }

    /**
     * Set after the first Init so a later initEngine calls Uninit before initializing again, for
     * example after the current user changes.
     */
    private boolean isInitializeTMGSDK = false;

    private GmeManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, the second check
     * inside the lock stops two threads each creating an instance.
     */
    public static GmeManager getInstance() {
        if (null == instance) {
            synchronized (GmeManager.class) {
                if (null == instance) {
                    instance = new GmeManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null context is ignored, so no helper and no engine are set up. contextRef is stored
     * before runOnMainLoop because runOnMainLoop reads the context through it.
     */
    public void init(final Context context) {
        if (context != null) {
            contextRef = new WeakReference<Context>(context);
            permissionHelper = new PermissionHost.PermissionHelper(this);
            permissionHelper.attach();
            this.runOnMainLoop((ctx) -> initEngine(context, ctx));
        }
    }

    /**
     * Runs on the main thread. When the engine was initialized before, it is torn down first, then
     * initialized with the current user's encoded uid before logging, parameters, the delegate and
     * the listeners are set.
     */
    private void initEngine(Context context, Context mainLoopCtx) {
        if (isInitializeTMGSDK) {
            ITMGContext.GetInstance(context).Uninit();
        }
        isInitializeTMGSDK = true;
        // The engine identity is the IM uid plus 10000, e.g. uid 12345 joins as "22345"; decodeUid
        // reverses this for ids the engine reports.
        ITMGContext.GetInstance(context).Init(appId, encodeUid(String.valueOf(AccountManager.getInstance().getCurrentUser().uid)));

        //打开LOG
        ITMGContext.GetInstance(context).SetLogLevel(3, 3);

        ITMGContext.GetInstance(context).SetAdvanceParams("RoomManagerLocalSwtich","1");

        GmeAudioSession.init();

        // 注册TMG事件回调
        ITMGContext.GetInstance(context).SetTMGDelegate(GmeEventDispatcher.getInstance().getDelegate());
        // This list of eight event types must stay in step with the removals in release, or
        // listeners outlive release.
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_VOLUMES, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_ROOM_MANAGEMENT_OPERATOR, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SERVER_AUDIO_ROUTE_EVENT, this);
        GmeEventDispatcher.getInstance().addListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, this);
    }

    /**
     * Builds the request body from the app id, room id and encoded open id and posts it; the
     * handler receives the token response later. If building the JSON fails, the handler is called
     * at once with a null response and ret -1, which both token callbacks treat as failure.
     */
    private void requestToken(String roomId, final DataCallback rspHandler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_id", appId);
            obj.put("room_id", roomId);
            obj.put("open_id", encodeUid(String.valueOf(AccountManager.getInstance().getCurrentUser().uid))); // 注意格式为字符串类型
            ApiClient.request("/whmp/misc.gmeToken", obj.toString(), rspHandler);
        } catch (JSONException e) {
            e.printStackTrace();
            rspHandler.onDataLoaded(null, -1, "error params while request token");
        }
    }

    /**
     * Fetches a fresh token for roomId and enters the room on the main thread; success or an
     * engine error arrives later as an ENTER_ROOM event, a token failure through onEnterRoomToken.
     */
    public void enterRoom(final String roomId, final byte[] token) {
        runOnMainLoop((mainLoopCtx) -> enterRoomWithContext(roomId, mainLoopCtx));
    }

    private void enterRoomWithContext(final String roomId, final Context mainLoopCtx) {
        // The main-thread context is captured before the network request so the token callback can
        // reach the engine with it.
        requestToken(roomId, (JSONObject rsp, int ret, String errorMsg) -> {onEnterRoomToken(mainLoopCtx, roomId, rsp, ret, errorMsg); });
    }

    /**
     * A token is used only when the response is non-null and ret is 0. On failure the error
     * reaches roomCallback, or GmeNotifier when no callback is set.
     */
    private void onEnterRoomToken(Context mainLoopCtx, final String roomId, JSONObject rsp, int ret, String errorMsg) {
        if (rsp != null && ret == 0) {
            // The server returns the token Base64-encoded; it is decoded to raw bytes before being
            // handed to the engine.
            byte[] token = Base64.decode(rsp.optString("token"), Base64.DEFAULT);
            ITMGContext.GetInstance(mainLoopCtx).EnterRoom(roomId, 1, token);
        } else {
            if (hasRoomCallback()) {
                roomCallback.onEnterRoom(ret, errorMsg);
            } else {
                GmeNotifier.notifyEnterRoom(ret, errorMsg);
            }
        }
    }

    /**
     * The result arrives as an EXIT_ROOM event, which is also where userList is cleared.
     */
    public void leaveRoom() {
        runOnMainLoop((mainLoopCtx) -> exitRoom(mainLoopCtx));
    }

    private static void exitRoom(Context mainLoopCtx) {
        ITMGContext.GetInstance(mainLoopCtx).ExitRoom();
    }

    public void switchRoom(final String roomId) {
        switchRoomOnMainLoop(roomId);
    }

    private void switchRoomOnMainLoop(final String roomId) {
        runOnMainLoop((mainLoopCtx) -> switchRoomWithContext(roomId, mainLoopCtx));
    }

    /**
     * Already in a room: fetch a token for the target and switch in place. Not in a room: fall
     * back to enterRoom, so the result then comes as an ENTER_ROOM event rather than a SWITCH_ROOM
     * one.
     */
    private void switchRoomWithContext(final String roomId, final Context mainLoopCtx) {
        if (ITMGContext.GetInstance(mainLoopCtx).IsRoomEntered()) {
            requestToken(roomId, (JSONObject rsp, int ret, String errorMsg) -> {onSwitchRoomToken(mainLoopCtx, roomId, rsp, ret, errorMsg); });
        } else {
            // not in a room yet, so enter the target room directly
            enterRoom(roomId, null);
        }
    }

    /**
     * On success userList is emptied before switching so USER_UPDATE events from the new room
     * rebuild it; the SwitchRoom return value is only logged and the outcome arrives as a
     * SWITCH_ROOM event. A failed token is reported straight to GmeNotifier with its ret and
     * message.
     */
    private void onSwitchRoomToken(Context mainLoopCtx, final String roomId, JSONObject rsp, int ret, String errorMsg) {
        if (rsp != null && ret == 0) {
            userList.clear();
            byte[] token = Base64.decode(rsp.optString("token"), Base64.DEFAULT);
            LogUtil.log("switchRoomByGME, ret = %d",
                    ITMGContext.GetInstance(mainLoopCtx).GetRoom().SwitchRoom(roomId, token));
        } else {
            GmeNotifier.notifySwitchRoom(false, ret, errorMsg);
        }
    }

    /**
     * Detaches the permission helper and unregisters the event types added in initEngine. The
     * engine itself and the stored context are left as they are. Any exception is printed and
     * swallowed so callers can always continue their own teardown.
     */
    public void release() {
        try {
            if (permissionHelper != null) {
                permissionHelper.detach();
            }
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_VOLUMES, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_ROOM_MANAGEMENT_OPERATOR, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SERVER_AUDIO_ROUTE_EVENT, this);
            GmeEventDispatcher.getInstance().removeListener(ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when init never received a context or the context has been collected.
     */
    private Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    /**
     * On the main thread the callback runs at once; otherwise it is posted there. Either way the
     * context is read just before running and a null context drops the callback with no error, so
     * callers get no signal that nothing happened.
     */
    private void runOnMainLoop(MainLoopCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Context mainLoopCtx = getContext();
            if (mainLoopCtx != null) {
                callback.onMainLoopCallback(mainLoopCtx);
            }
        } else {
            ThreadUtil.postToMainThread(() -> runOnMainLoopNow(callback));
        }
    }

    /**
     * Reads the context again at run time because it may have been collected between posting and
     * running.
     */
    private void runOnMainLoopNow(MainLoopCallback callback) {
        Context mainLoopCtx = getContext();
        if (mainLoopCtx != null) {
            callback.onMainLoopCallback(mainLoopCtx);
        }
    }

    /**
     * Turns engine events into callbacks and notifications, decoding engine ids back to IM form.
     */
    @Override
    public void onMainEvent(ITMGContext.ITMG_MAIN_EVENT_TYPE event, Intent data) {
        switch (event) {
            case ITMG_MAIN_EVENT_TYPE_ENTER_ROOM: {
                int ret = GmeEventResult.fromIntent(data).errorCode;
                String errMsg = GmeEventResult.fromIntent(data).errorInfo;

                // A room callback, when set, replaces GmeNotifier for enter results; only one of
                // the two is told.
                if (hasRoomCallback()) {
                    roomCallback.onEnterRoom(ret, errMsg);
                } else {
                    GmeNotifier.notifyEnterRoom(ret, errMsg);
                }

                if (ret == 0) {
                    // 成功的
                    Log.i("GMEManager", "ENTER_ROOM");
                }
                break;
            }
            // Exit results follow the same callback-or-notifier choice as enter; userList is
            // emptied afterwards since no one remains in the room.
            case ITMG_MAIN_EVENT_TYPE_EXIT_ROOM: {
                int ret = GmeEventResult.fromIntent(data).errorCode;
                String errMsg = GmeEventResult.fromIntent(data).errorInfo;
                if (hasRoomCallback()) {
                    roomCallback.onExitRoom(ret, errMsg);
                } else {
                    GmeNotifier.notifyExitRoom(ret, errMsg);
                }
                Log.i("GMEManager", "EXIT_ROOM");
                userList.clear();
                break;
            }
            // Forwards the switch outcome's error code and info from the event; userList was
            // already cleared when the switch token arrived.
            case ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM: {
                GmeNotifier.notifySwitchRoom(false, GmeEventResult.fromIntent(data).errorCode, GmeEventResult.fromIntent(data).errorInfo);
                Log.i("GMEManager", "SWITCH_ROOM");
                break;
            }
            // A disconnect is reported as an exit, but only through GmeNotifier, never the room
            // callback, and the user list is dropped.
            case ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT: {
                GmeNotifier.notifyExitRoom(GmeEventResult.fromIntent(data).errorCode, GmeEventResult.fromIntent(data).errorInfo);
                Log.i("GMEManager", "ROOM_DISCONNECT");
                userList.clear();
                break;
            }
            // event_id 1 adds the listed users and 2 removes them; any other value changes nothing
            // but is still logged. Ids are decoded, e.g. "22345" becomes "12345". A notification
            // is sent only when the list is non-empty, and it carries the whole current set, not
            // just the change.
            case ITMG_MAIN_EVNET_TYPE_USER_UPDATE: {
                int event_id = data.getIntExtra("event_id", 0);
                if (1 == event_id) {
                    String[] user_list =
                            data.getStringArrayExtra("user_list");
                    if (user_list != null && user_list.length > 0) {
                        for (String id : user_list) {
                            String openId = decodeUid(id);
                            userList.add(openId);
                        }
                        GmeNotifier.notifyUserListChanged(buildUserListArray());
                    }
                } else if (2 == event_id) {
                    String[] user_list =
                            data.getStringArrayExtra("user_list");
                    if (user_list != null && user_list.length > 0) {
                        for (String id : user_list) {
                            String openId = decodeUid(id);
                            userList.remove(openId);
                        }
                        GmeNotifier.notifyUserListChanged(buildUserListArray());
                    }
                }
                Log.d("GMEManager", "mUserList:" + userList);
                break;
            }
            // Each extra key is an engine id and its value a volume; each becomes {"uid": decoded
            // id, "volume": value}. An entry whose JSON put fails is skipped and the rest are
            // still sent; an empty bundle still notifies with an empty array.
            case ITMG_MAIN_EVNET_TYPE_USER_VOLUMES: {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    JSONArray array = new JSONArray();
                    for (String openId : bundle.keySet()) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("uid", decodeUid(openId)); // 来自TMG,已经还原回来
                            item.put("volume", bundle.get(openId));
                            array.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    GmeNotifier.notifyUserVolumes(array);
                }
                break;
            }
            // A missing Result extra defaults to -1, so only an explicit 0 notifies. OperateType 4
            // maps to 1, 5 maps to 2 and every other value to 0, e.g. operateType 5 sends type 2.
            case ITMG_MAIN_EVNET_TYPE_ROOM_MANAGEMENT_OPERATOR: {
                int result = data.getIntExtra("Result", -1);
                String senderId = data.getStringExtra("SenderID");
                String receiverId = data.getStringExtra("ReceiverID");
                int operateType = data.getIntExtra("OperateType", -1);
                boolean operateValue = data.getBooleanExtra("OperateValue", false);

                Log.i("GMEManager", "SenderID = " + senderId +
                        ", ReceiverID = " + receiverId +
                        ", OperateType = " + operateType +
                        ", Result = " + result +
                        ", OperateValue = " + operateValue);

                if (result == 0) {
                    String fromOpenId = decodeUid(senderId);
                    String toOpenId = decodeUid(receiverId);
                    int type = 0;
                    if (operateType == 4) {
                        type = 1;
                    } else if (operateType == 5) {
                        type = 2;
                    }
                    GmeNotifier.notifyRoomOperation(fromOpenId, toOpenId, type, operateValue);
                }
                break;
            }
            // Forwards the result of an earlier setAudioRouteRules; the room type is passed
            // through unchanged.
            case ITMG_MAIN_EVENT_TYPE_SERVER_AUDIO_ROUTE_EVENT: {
                int errCode = GmeEventResult.fromIntent(data).errorCode;
                int roomType = GmeEventResult.fromIntent(data).roomType;
                String errInfo = GmeEventResult.fromIntent(data).errorInfo;

                LogUtil.log("GMEManager, setAudioRouteRule, errCode = %d", errCode);
                GmeNotifier.notifyAudioRouteEvent(errCode, roomType, errInfo);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A fresh JSON snapshot of userList; its order follows the set's iteration order.
     */
    private JSONArray buildUserListArray() {
        JSONArray array = new JSONArray();
        for (String openId : userList) {
            array.put(openId);
        }
        return array;
    }

    /**
     * The permission helper and the snackbars need an Activity, so init must have been given one;
     * a collected reference yields null.
     */
    @Override
    public Activity getOwnerActivity() {
        return (Activity) getContext();
    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        String info = null;
        switch (requestCode) {
            case REQUEST_CODE_MIC:
                info = SdkStrings.get("extension_menu_voice_msg_permission_explain");
                break;
        }

        return info;
    }

    /**
     * Text for the plain snackbar shown after a denial; null for codes other than the mic code.
     */
    public String getMicPermissionRequest(int requestCode, String[] permissions) {
        String info = null;
        switch (requestCode) {
            case REQUEST_CODE_MIC:
                info = SdkStrings.get("extension_menu_micphone_permission_request");
                break;
        }

        return info;
    }

    /**
     * Text for the snackbar with a settings action; null for codes other than the mic code.
     */
    public String getMicPermissionGuide(int requestCode, String[] permissions) {
        String info = null;
        switch (requestCode) {
            case REQUEST_CODE_MIC:
                info = SdkStrings.get("extension_menu_micphone_permission_guide");
                break;
        }

        return info;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean oldShouldShowRequestPermissionRationale, boolean shouldShowRequestPermissionRationale) {
        if (requestCode == REQUEST_CODE_MIC) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // enable mic
                runOnMainLoop((mainLoopCtx) -> enableMicIfPermitted(mainLoopCtx));
            } else if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) ||
                    (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                if (!oldShouldShowRequestPermissionRationale) {
                    Snackbar snackbar = SnackbarUtil.make(getOwnerActivity(), getMicPermissionRequest(requestCode, null));
                    snackbar.getView().setBackgroundColor(getOwnerActivity().getResources().getColor(R.color.lilithchat_sdk_color_65));
                    snackbar.show();
                } else {
                    Snackbar snackbar = SnackbarUtil.make(getOwnerActivity(), getMicPermissionGuide(requestCode, null)).setAction(
                            SdkStrings.get("settings"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (permissionHelper != null) {
                                        permissionHelper.openSettings(REQUEST_CODE_MIC);
                                    }
                                }
                            }
                    ).setActionTextColor(getOwnerActivity().getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
                    snackbar.getView().setBackgroundColor(getOwnerActivity().getResources().getColor(R.color.lilithchat_sdk_color_65));
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Checks RECORD_AUDIO again before enabling, so a permission revoked after the grant leaves
     * the mic off.
     */
    private void enableMicIfPermitted(Context mainLoopCtx) {
        if (PermissionChecker.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            ITMGContext.GetInstance(mainLoopCtx).GetAudioCtrl().EnableMic(true);
        }
    }

    /**
     * Does nothing without a context or outside a room. Enabling only asks for permission; the mic
     * is turned on later from onRequestPermissionsResult. Disabling needs no permission and goes
     * straight to the engine.
     */
    public void enableMic(boolean enable) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (ITMGContext.GetInstance(context).IsRoomEntered()) {
            if (enable) {
                if (permissionHelper != null) {
                    permissionHelper.requestPermissions(REQUEST_CODE_MIC, new String[]{android.Manifest.permission.RECORD_AUDIO});
                }
            } else {
                runOnMainLoop((mainLoopCtx) -> disableMic(mainLoopCtx));
            }
        }
    }

    private static void disableMic(Context mainLoopCtx) {
        ITMGContext.GetInstance(mainLoopCtx).GetAudioCtrl().EnableMic(false);
    }

    /**
     * Applies to another user through the room manager with the id encoded; the engine's result is
     * only logged.
     */
    public void setUserMic(final boolean enable, final String openId) {
        runOnMainLoop((mainLoopCtx) -> applyUserMic(enable, openId, mainLoopCtx));
    }

    private void applyUserMic(final boolean enable, final String openId, Context mainLoopCtx) {
        int ret = ITMGContext.GetInstance(mainLoopCtx).GetRoomManager().EnableMic(enable, encodeUid(openId));
        Log.i("GMEMnanager", "enableMic result = " + ret);
    }

    public void enableSpeaker(final boolean enable) {
        runOnMainLoop((mainLoopCtx) -> applySpeaker(enable, mainLoopCtx));
    }

    /**
     * Outside a room the request is only logged and dropped, so it is not applied on a later
     * entry.
     */
    private static void applySpeaker(boolean enable, Context mainLoopCtx) {
        if (ITMGContext.GetInstance(mainLoopCtx).IsRoomEntered()) {
            ITMGContext.GetInstance(mainLoopCtx).GetAudioCtrl().EnableSpeaker(enable);
        } else {
            Log.i(logTag, "out of the room");
        }
    }

    public void setUserSpeaker(final boolean enable, final String openId) {
        runOnMainLoop((mainLoopCtx) -> applyUserSpeaker(enable, openId, mainLoopCtx));
    }

    /**
     * Same pattern as applyUserMic: id encoded, result only logged.
     */
    private void applyUserSpeaker(final boolean enable, final String openId, Context mainLoopCtx) {
        int ret = ITMGContext.GetInstance(mainLoopCtx).GetRoomManager().EnableSpeaker(enable, encodeUid(openId));
        Log.i("GMEMnanager", "enableSpeaker result = " + ret);
    }

    public void setRangeAudioTeam(final int teamId) {
        runOnMainLoop((mainLoopCtx) -> applyRangeAudioTeam(teamId, mainLoopCtx));
    }

    private static void applyRangeAudioTeam(int teamId, Context mainLoopCtx) {
        ITMGContext.GetInstance(mainLoopCtx).SetRangeAudioTeamID(teamId);
    }

    public void setRangeAudioMode(final int mode) {
        runOnMainLoop((mainLoopCtx) -> applyRangeAudioMode(mode, mainLoopCtx));
    }

    /**
     * Only mode 1 selects world mode; every other value, including 0 or negatives, selects team
     * mode.
     */
    private static void applyRangeAudioMode(int mode, Context mainLoopCtx) {
        if (mode == 1) {
            ITMGContext.GetInstance(mainLoopCtx).SetRangeAudioMode(ITMGContext.ITMG_RANGE_AUDIO_MODE.ITMG_RANGE_AUDIO_MODE_WORLD);
        } else {
            ITMGContext.GetInstance(mainLoopCtx).SetRangeAudioMode(ITMGContext.ITMG_RANGE_AUDIO_MODE.ITMG_RANGE_AUDIO_MODE_TEAM);
        }
    }

    public void setRecvRange(final int range) {
        runOnMainLoop((mainLoopCtx) -> updateAudioRecvRange(range, mainLoopCtx));
    }

    private static void updateAudioRecvRange(int range, Context mainLoopCtx) {
        ITMGContext.GetInstance(mainLoopCtx).GetRoom().UpdateAudioRecvRange(range);
    }

    public void updateSelfPosition(final int [] position) {
        runOnMainLoop((mainLoopCtx) -> applySelfPosition(position, mainLoopCtx));
    }

    /**
     * The position array is passed as given; all three orientation vectors are the same zero
     * array.
     */
    private static void applySelfPosition(int[] position, Context mainLoopCtx) {
        float[] axis = new float[]{0.0f, 0.0f, 0.0f};
        ITMGContext.GetInstance(mainLoopCtx).GetRoom().UpdateSelfPosition(position, axis, axis, axis);
    }

    public void setUserMute(final boolean mute, final String openId) {
        runOnMainLoop((mainLoopCtx) -> applyUserMute(mute, openId, mainLoopCtx));
    }

    /**
     * Muting adds the encoded id to the engine's audio blacklist and unmuting removes it; the
     * result code is only logged.
     */
    private void applyUserMute(final boolean mute, final String openId, Context mainLoopCtx) {
        int result;

        if (mute) {
            result = ITMGContext.GetInstance(mainLoopCtx).GetAudioCtrl().AddAudioBlackList(encodeUid(openId));
            Log.i("GMEMnanager", "mute = true, result = " + result);
        } else {
            result = ITMGContext.GetInstance(mainLoopCtx).GetAudioCtrl().RemoveAudioBlackList(encodeUid(openId));
            Log.i("GMEMnanager", "mute = fale, result = " + result);
        }
    }

    /**
     * Codes and ids are converted on the caller's thread and the new lists captured for the main
     * thread. Unknown codes fall back to send-to-all and receive-from-all, and a null id list
     * becomes empty; e.g. sendType 4 with [12345] becomes SEND_WHITE_LIST with ["22345"]. The
     * engine's result arrives as a SERVER_AUDIO_ROUTE_EVENT.
     */
    public void setAudioRouteRules(int sendType, List<Long> sendOpenIdsForIM, int recvType, List<Long> recvOpenIdsForIM) {
        final ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE routeSendType = toSendType(sendType);
        final ArrayList<String> sendOpenIds = encodeUids(sendOpenIdsForIM);
        final ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE routeRecvType = toRecvType(recvType);
        final ArrayList<String> recvOpenIds = encodeUids(recvOpenIdsForIM);

        runOnMainLoop((mainLoopCtx) -> applyAudioRouteRules(routeSendType, sendOpenIds, routeRecvType, recvOpenIds, mainLoopCtx));
    }

    private static void applyAudioRouteRules(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE routeSendType, ArrayList<String> sendOpenIds, ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE routeRecvType, ArrayList<String> recvOpenIds, Context mainLoopCtx) {
        int ret = ITMGContext.GetInstance(mainLoopCtx).GetRoom().SetServerAudioRoute(routeSendType, sendOpenIds, routeRecvType, recvOpenIds);
        LogUtil.log("GMEManager, setAudioRouteRules, ret = %d", ret);
    }

    public void getSendAudioRules() {
        runOnMainLoop((mainLoopCtx) -> querySendAudioRules(mainLoopCtx));
    }

    /**
     * The engine fills the given list with engine ids; the returned type maps to a code, or -1
     * when unmapped, and the ids are decoded before notifying.
     */
    private void querySendAudioRules(Context mainLoopCtx) {
        ArrayList<String> sendOpenIdsForGame = new ArrayList<>();
        ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE gameType = ITMGContext.GetInstance(mainLoopCtx).GetRoom().GetCurrentSendAudioRoute(sendOpenIdsForGame);

        int imType = toSendCode(gameType);
        ArrayList<String> sendOpenIdsForIM = decodeUids(sendOpenIdsForGame);

        LogUtil.log("GMEManager, getCurrentSendAudioRule, IMSendType = %d, sendOpenIdsForIM.size = %d", imType, sendOpenIdsForIM.size());
        GmeNotifier.notifySendAudioRule(imType, sendOpenIdsForIM);
    }

    public void getRecvAudioRules() {
        runOnMainLoop((mainLoopCtx) -> queryRecvAudioRules(mainLoopCtx));
    }

    /**
     * Mirror of querySendAudioRules for the receive side.
     */
    private void queryRecvAudioRules(Context mainLoopCtx) {
        ArrayList<String> recvOpenIdsForGame = new ArrayList<>();
        ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE gameType = ITMGContext.GetInstance(mainLoopCtx).GetRoom().GetCurrentRecvAudioRoute(recvOpenIdsForGame);

        int imType = toRecvCode(gameType);
        ArrayList<String> recvOpenIdsForIM = decodeUids(recvOpenIdsForGame);

        LogUtil.log("GMEManager, getCurrentRoomRecvAudioRule, IMRecvType = %d, recvOpenIdsForIM.size = %d", imType, recvOpenIdsForIM.size());
        GmeNotifier.notifyRecvAudioRule(imType, recvOpenIdsForIM);
    }

    /**
     * False when the context is gone, whatever the engine's state.
     */
    public boolean isRoomEntered() {
        Context context = getContext();
        return context != null && ITMGContext.GetInstance(context).IsRoomEntered();
    }

    public boolean isMicEnabled() {
        Context context = getContext();
        // True only when the engine reports mic state 1 and a context is present.
        return context != null && ITMGContext.GetInstance(context).GetAudioCtrl().GetMicState() == 1;
    }

    public boolean isSpeakerEnabled() {
        Context context = getContext();
        return context != null && ITMGContext.GetInstance(context).GetAudioCtrl().GetSpeakerState() == 1;
    }

    /**
     * The audio session is paused even when no context remains; the result is true only when the
     * engine's Pause returns 0.
     */
    public boolean pauseEngine() {
        Context context = getContext();
        GmeAudioSession.pause();
        return context != null && ITMGContext.GetInstance(context).Pause() == 0;
    }

    /**
     * Mirror of pauseEngine: the session resumes first, then true only when Resume returns 0.
     */
    public boolean resumeEngine() {
        Context context = getContext();
        GmeAudioSession.resume();
        return context != null && ITMGContext.GetInstance(context).Resume() == 0;
    }

    private boolean hasRoomCallback() {
        return roomCallback != null;
    }

    /**
     * When set, receives enter and exit results in place of GmeNotifier; disconnect and switch
     * results still go to GmeNotifier.
     */
    interface RoomCallback {
        void onExitRoom(int errCode, String errMsg);
        void onEnterRoom(int errCode, String errMsg);
    }

    private RoomCallback roomCallback;

    // GME ids are the IM uids shifted by 10000
    private String encodeUid(String openId) {
        // Any parse failure, including null or non-numeric input, keeps the input unchanged.
        // Example: "12345" gives "22345", while "abc" stays "abc".
        String uid = openId;
        try {
            long idOri = Long.parseLong(openId);
            uid = offsetUid(idOri);
        } catch (Exception e) {
            // not numeric, keep it unchanged
        }
        return uid;
    }

    /**
     * Adds 10000 and renders in decimal, e.g. 5 gives "10005"; unlike encodeUid it does no
     * parsing.
     */
    private String offsetUid(Long idOri) {
        long id = idOri + 10000;
        return "" + id;
    }

    /**
     * Inverse of encodeUid: "22345" gives "12345" and "10000" gives "0"; non-numeric ids pass
     * through unchanged, so they survive a round trip.
     */
    private String decodeUid(String id) {
        String uid = id;
        try {
            long idOri = Long.parseLong(id);
            uid = "" + (idOri - 10000);
        } catch (Exception e) {
            // not numeric, keep it unchanged
        }
        return uid;
    }

    /**
     * A null list yields an empty list; each uid is offset directly, e.g. [1, 2] gives ["10001",
     * "10002"].
     */
    private ArrayList<String> encodeUids(List<Long> uids) {
        ArrayList<String> encoded = new ArrayList<>();
        if (uids != null) {
            for (Long uid : uids) {
                encoded.add(offsetUid(uid));
            }
        }
        return encoded;
    }

    /**
     * A null list yields an empty list; each id goes through decodeUid, so non-numeric ids pass
     * through unchanged.
     */
    private ArrayList<String> decodeUids(List<String> uids) {
        ArrayList<String> decoded = new ArrayList<>();
        if (uids != null) {
            for (String uid : uids) {
                decoded.add(decodeUid(uid));
            }
        }
        return decoded;
    }

    /**
     * Linear scan of the four entries; e.g. 3 gives SEND_BLACK_LIST, while an unknown code such as
     * 0 falls back to SEND_TO_ALL.
     */
    private ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE toSendType(int code) {
        for (Map.Entry<ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE, Integer> entry: sendTypeCodes.entrySet()) {
            if (entry.getValue() == code) {
                return entry.getKey();
            }
        }
        return ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE.AUDIO_ROUTE_SEND_TO_ALL;
    }

    /**
     * A null or unmapped type gives -1, so callers can tell it apart from codes 1 to 4.
     */
    private int toSendCode(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_SEND_TYPE type) {
        Integer code = sendTypeCodes.get(type);
        return code != null ? code : -1;
    }

    /**
     * Same scan for receive types; an unknown code such as 7 falls back to RECV_FROM_ALL.
     */
    private ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE toRecvType(int code) {
        for (Map.Entry<ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE, Integer> entry: recvTypeCodes.entrySet()) {
            if (entry.getValue() == code) {
                return entry.getKey();
            }
        }
        return ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE.AUDIO_ROUTE_RECV_FROM_ALL;
    }

    /**
     * A null or unmapped type gives -1.
     */
    private int toRecvCode(ITMGContext.ITMG_SERVER_AUDIO_ROUTE_RECV_TYPE type) {
        Integer code = recvTypeCodes.get(type);
        return code != null ? code : -1;
    }
}
