/*
 * Builds form-encoded POSTs to the SDK server and turns the JSON answers into listener calls. A
 * caller passes its own params through getRequestParamsWrapper().wrapRequestParams to add the
 * common ones, then calls post with a path. post runs request on ThreadManager's executor, parses
 * the answer and posts the outcome to the UI handler. The one wrapper is the only shared state; it
 * holds nothing itself and reads SDKConfig and the current user on each call.
 */
package com.galnotra.sdk.base.network;

import android.content.Context;
import android.os.Build;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SDK's requests to the SDK server at SDKConfig's host, off the main thread. The server
 * answers {"code": 0, "data": {...}} or an error code; the listener gets the result on the main
 * thread.
 */
public class HttpsEngine {
    private static final String TAG = "HttpsEngine";
    /** No answer from the server (no host set, no connection, or an unreadable answer). */
    public static final int CODE_NETWORK_ERROR = -1;
    private static final HttpsEngine INSTANCE = new HttpsEngine();
    private final RequestParamsWrapper mRequestParamsWrapper = new RequestParamsWrapper();

    public interface HttpRequestListener {
        void onResponse(boolean isSuccess, int msgCode, JSONObject responseData);
    }

    public static HttpsEngine getInstance() {
        return INSTANCE;
    }

    public RequestParamsWrapper getRequestParamsWrapper() {
        return mRequestParamsWrapper;
    }

    /** Adds the common params (app, game, channel, environment, versions, device, language and
     * the signed-in account) to a request's own. */
    public static class RequestParamsWrapper {

        /** The request's params (null for none) with the common params added; unset ones are left out. */
        public Map<String, String> wrapRequestParams(Map<String, String> params) {
            // Works on a copy, so the caller's map is never changed; a null map starts empty.
            Map<String, String> wrapped = params == null ? new HashMap<>() : new HashMap<>(params);
            SDKConfig config = SDKConfig.INSTANCE;
            Context context = config.getContext();
            // Common values never replace the caller's, because put skips a key already present:
            // params {"app_id": "7"} keep 7 whatever the config holds.
            put(wrapped, "app_id", config.getConfigParams().getAppId());
            put(wrapped, "game_id", config.getConfigParams().getGameId());
            put(wrapped, "channel_id", config.getConfigParams().getChannelId());
            put(wrapped, "env_id", config.getEnvId());
            if (context != null) {
                put(wrapped, "app_version", String.valueOf(AppUtils.getVersionCode(context)));
                put(wrapped, "sdk_version", AppUtils.getSDKVersionName(context));
            }
            put(wrapped, "os_type", "android");
            put(wrapped, "os_version", String.valueOf(Build.VERSION.SDK_INT));
            put(wrapped, "model", Build.MODEL);
            // The SDK's chosen locale wins over the device's; e.g. a config locale of Chinese
            // (Taiwan) is sent as lang zh-TW.
            Locale locale = config.getLocale() != null ? config.getLocale() : Locale.getDefault();
            put(wrapped, "lang", locale.toLanguageTag());
            User user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                put(wrapped, "app_uid", String.valueOf(user.getAppUid()));
                put(wrapped, "app_token", user.getAppToken());
            }
            return wrapped;
        }

        /**
         * Adds a value only if it is non-empty and its key is not yet set, so an empty token or a
         * null model is simply absent from the request.
         */
        private static void put(Map<String, String> params, String key, String value) {
            if (value != null && !value.isEmpty() && !params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }

    public void post(final String file, final Map<String, String> params, final HttpRequestListener listener) {
        // Network work and parsing run on the executor, and the listener is not called from that
        // thread.
        ThreadManager.getExecutor().execute(() -> {
            boolean success = false;
            int code = CODE_NETWORK_ERROR;
            JSONObject data = null;
            try {
                // An error status makes getInputStream throw IOException, and a body that is not
                // JSON throws JSONException. Both are logged and leave success false, code
                // CODE_NETWORK_ERROR and data null.
                JSONObject response = new JSONObject(request(file, params));
                // A missing code counts as a network error and any code but 0 is a failure; e.g.
                // {"code": 5} gives isSuccess false, msgCode 5 and data null unless a data object
                // is present.
                code = response.optInt("code", CODE_NETWORK_ERROR);
                success = code == 0;
                data = response.optJSONObject("data");
            } catch (IOException | JSONException e) {
                LLog.e(TAG, file + " failed: " + e);
            }
            final boolean isSuccess = success;
            final int msgCode = code;
            final JSONObject responseData = data;
            // The listener is called once per post on the UI handler, for success and for the
            // caught failures alike.
            ThreadManager.getUIHandler().post(() -> listener.onResponse(isSuccess, msgCode, responseData));
        });
    }

    /**
     * Returns the raw answer body for post to parse; the URL is host followed directly by file,
     * with no separator added.
     */
    private static String request(String file, Map<String, String> params) throws IOException {
        String host = SDKConfig.INSTANCE.getHost();
        if (host == null) {
            throw new IOException("no SDK server host set");
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Joins the pairs as key=value with & between them, each side URL-encoded as UTF-8; a
            // value "a b" under key name goes out as name=a+b.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(host + file).openConnection();
        try {
            // Ten-second limits on connecting and on each read; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
