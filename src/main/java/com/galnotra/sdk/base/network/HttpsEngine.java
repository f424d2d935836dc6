package com.galnotra.sdk.base.network;

import android.content.Context;
import android.os.Build;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's requests to its server. Its request-params wrapper adds the common params (app, game,
 * channel, environment, versions, device, language and the signed-in account) to a request's own.
 */
public class HttpsEngine {
    private static final HttpsEngine INSTANCE = new HttpsEngine();

    private final RequestParamsWrapper mRequestParamsWrapper = new RequestParamsWrapper();

    public static HttpsEngine getInstance() {
        return INSTANCE;
    }

    public RequestParamsWrapper getRequestParamsWrapper() {
        return mRequestParamsWrapper;
    }

    public static class RequestParamsWrapper {

        /** The request's params (null for none) with the common params added; unset ones are left out. */
        public Map<String, String> wrapRequestParams(Map<String, String> params) {
            Map<String, String> wrapped = params == null ? new HashMap<>() : new HashMap<>(params);
            SDKConfig config = SDKConfig.INSTANCE;
            Context context = config.getContext();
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
            Locale locale = config.getLocale() != null ? config.getLocale() : Locale.getDefault();
            put(wrapped, "lang", locale.toLanguageTag());
            User user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                put(wrapped, "app_uid", String.valueOf(user.getAppUid()));
                put(wrapped, "app_token", user.getAppToken());
            }
            return wrapped;
        }

        private static void put(Map<String, String> params, String key, String value) {
            if (value != null && !value.isEmpty() && !params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }
}
