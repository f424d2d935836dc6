/*
 * Stand-in for the game engine, and the README's start command: under Robolectric it creates the
 * application and GameActivity, then runs the calls of the file named by -Dcalls, one JSON array
 * per line: the target, the method, then the arguments. After each call it lets Android run until
 * quiet and prints what the app did: native calls, started activities and services, broadcasts.
 * "{server}" in a line is replaced by the address of the file server it starts on 127.0.0.1,
 * which serves the folder of the call file. The SDK's pay server stand-in (PayServer) is started
 * too, and SDKConfig's host setting points the SDK at it.
 */
package com.evrivel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrivel.ue4.AspectVideoView;
import com.evrivel.ue4.GameActivity;
import com.evrivel.ue4.SolarMediaPreloader;
import com.galnotra.sdk.base.web.BrowserActivity;
import com.galsario.DownloadService;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.ue4.LLHSDKJsonHelper;
import com.microsoft.appcenter.AppCenter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EngineHost {
    private final Map<String, Object> mTargets = new HashMap<>();
    /** The activities the app started, and the url last shown for each of their web pages. */
    private final List<Activity> mStarted = new ArrayList<>();
    private final Map<WebView, String> mPages = new LinkedHashMap<>();
    private Application mApp;
    private GameActivity mActivity;
    private ServiceController<DownloadService> mDownloadService;
    private boolean mDownloadServiceCreated;
    private String mDownloadState = "";
    private int mBroadcasts;
    private int mTryLaunchCount;

    @Test
    public void run() throws Exception {
        String callFile = System.getProperty("calls");
        if (callFile == null) {
            System.out.println("EngineHost: give the call file with -Dcalls=FILE");
            return;
        }
        File file = new File(callFile);
        FileServer server = new FileServer(file.getAbsoluteFile().getParentFile());
        PayServer payServer = new PayServer();
        SDKConfig.INSTANCE.setHost(payServer.address());
        ShadowLog.stream = System.out;
        AppCenter.setNetworkRequestsAllowed(false);
        start();
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                call(line.replace("{server}", server.address()));
            }
        } finally {
            server.stop();
            payServer.stop();
        }
    }

    /** Creates the application (Robolectric has) and the running GameActivity, and names the targets. */
    public void start() {
        mApp = RuntimeEnvironment.getApplication();
        newDownloadService();
        mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        mTargets.put("LLHSDKWrapper", mActivity.llhsdkWrapper);
        mTargets.put("LilithSDK", LilithSDK.getInstance());
        mTargets.put("AppCenterWrapper", mActivity.appCenterWrapper);
        mTargets.put("BSSWrapper", mActivity.bssWrapper);
        mTargets.put("BackgroundServiceWrapper", mActivity.backgroundServiceWrapper);
        mTargets.put("SolarMediaPreloader", SolarMediaPreloader.getInstance());
        mTargets.put("AspectVideoView", new AspectVideoView(mActivity));
        settle();
    }

    public GameActivity activity() {
        return mActivity;
    }

    /** The download service that the next start creates, or the one running. */
    public DownloadService downloadService() {
        return mDownloadService.get();
    }

    /** Binding to the download service hands the engine the service's own binder. */
    private void newDownloadService() {
        mDownloadService = Robolectric.buildService(DownloadService.class);
        mDownloadServiceCreated = false;
        // Binding hands back the binder of a service that has not been created yet, unlike
        // Android, which runs the service's onCreate before its onBind when a bind creates it;
        // here onCreate only runs at the first start the app records.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, DownloadService.class), mDownloadService.get().onBind(null));
    }

    public Object call(String line) throws Exception {
        System.out.println("> " + line);
        JSONArray call = new JSONArray(line);
        Object target = mTargets.get(call.getString(0));
        if (target == null) {
            throw new IllegalArgumentException("unknown target " + call.getString(0));
        }
        Method method = find(target.getClass(), call.getString(1), call.length() - 2);
        Object[] args = new Object[call.length() - 2];
        for (int i = 0; i < args.length; i++) {
            args[i] = convert(call.get(i + 2), method.getParameterTypes()[i]);
        }
        Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
        System.out.println("< " + (method.getReturnType() == void.class ? "(void)" : Natives.format(result)));
        settle();
        return result;
    }

    private static Method find(Class<?> type, String name, int count) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                return method;
            }
        }
        throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
    }

    private Object convert(Object value, Class<?> type) throws Exception {
        if (type == int.class) return ((Number) value).intValue();
        if (type == long.class) return ((Number) value).longValue();
        if (type == double.class) return ((Number) value).doubleValue();
        if (type == float.class) return ((Number) value).floatValue();
        if (type == boolean.class) return value;
        if (Activity.class.isAssignableFrom(type) || type == Context.class) return mActivity;
        if (type == Bundle.class) return LLHSDKJsonHelper.getBundleFromJsonString(value.toString());
        if (type == Locale.class) return Locale.forLanguageTag(value.toString());
        if (type == String[].class) {
            JSONArray array = (JSONArray) value;
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = array.getString(i);
            }
            return strings;
        }
        return value == org.json.JSONObject.NULL ? null : value.toString();
    }

    /** Lets the main looper and background work run until nothing new happens (at most 5 s). */
    public void settle() {
        long end = System.currentTimeMillis() + 5000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            int now = Natives.snapshot().size() + mBroadcasts;
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        int count = Natives.tryLaunchCount.get();
        if (count != mTryLaunchCount) {
            System.out.println("  native TryLaunchSubTasksQueue called " + count + " times so far");
            mTryLaunchCount = count;
        }
    }

    private void report() {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + describe(intent));
            startActivity(intent);
        }
        Intent previous = null;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // bindService records the intent again: one start is shown once.
            if (previous != null && previous.filterEquals(intent)) {
                continue;
            }
            previous = intent;
            System.out.println("  service started: " + describe(intent));
            if (intent.getComponent() != null && DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                if (!mDownloadServiceCreated) {
                    mDownloadService.create();
                    mDownloadServiceCreated = true;
                }
                mDownloadService.withIntent(intent).startCommand(0, 1);
            }
        }
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        for (; mBroadcasts < broadcasts.size(); mBroadcasts++) {
            System.out.println("  broadcast: " + describe(broadcasts.get(mBroadcasts)));
        }
        reportScreens();
        if (mDownloadServiceCreated) {
            ShadowService service = shadowOf(mDownloadService.get());
            Notification notification = service.getLastForegroundNotification();
            String state = "DownloadService " + (notification != null && !service.isForegroundStopped()
                    ? "in the foreground, notification channel \"" + notification.getChannelId() + "\"" : "not in the foreground")
                    + (service.isStoppedBySelf() ? ", stopped" : ", running");
            if (!state.equals(mDownloadState)) {
                System.out.println("  " + state);
                mDownloadState = state;
            }
            if (service.isStoppedBySelf()) {
                mDownloadService.destroy();
                newDownloadService();
            }
        }
    }

    private void startActivity(Intent intent) {
        // An intent with no component is only printed and never resolved, unlike Android, which
        // starts the activity whose intent filter matches the intent's action and data.
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The new activity is brought up to resumed while GameActivity stays resumed, unlike
            // Android, which pauses the activity underneath when another one comes to the front.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            mStarted.add(activity);
            findPages(activity.getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            System.out.println("  (not an activity of this app)");
        }
    }

    private void findPages(View view) {
        if (view instanceof WebView) {
            mPages.put((WebView) view, null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Prints each url newly loaded into a page (with its headers) and each started activity that
     * finished. The page bridge of the newest open browser screen is the target
     * "JSBridgeBaseFunction": the call file calls it as the page would.
     */
    private void reportScreens() {
        Object bridge = null;
        for (Map.Entry<WebView, String> page : mPages.entrySet()) {
            String url = shadowOf(page.getKey()).getLastLoadedUrl();
            if (url != null && !url.equals(page.getValue())) {
                Map<String, String> headers = shadowOf(page.getKey()).getLastAdditionalHttpHeaders();
                System.out.println("  page loaded: " + url + (headers == null ? "" : " " + headers));
                page.setValue(url);
            }
            Activity owner = (Activity) page.getKey().getContext();
            Object pageBridge = shadowOf(page.getKey()).getJavascriptInterface(BrowserActivity.JS_BRIDGE_NAME);
            if (!owner.isFinishing() && pageBridge != null) {
                bridge = pageBridge;
            }
        }
        if (bridge != null) {
            mTargets.put("JSBridgeBaseFunction", bridge);
        } else {
            mTargets.remove("JSBridgeBaseFunction");
        }
        for (Activity activity : new ArrayList<>(mStarted)) {
            if (activity.isFinishing()) {
                System.out.println("  activity finished: " + activity.getClass().getSimpleName());
                mStarted.remove(activity);
            }
        }
    }

    static String describe(Intent intent) {
        StringBuilder out = new StringBuilder();
        out.append(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            out.append(" {");
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
            out.append(" }");
        }
        return out.toString();
    }
}
