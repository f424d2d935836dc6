package com.galnotra.sdk.base.config

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import java.util.Locale

/**
 * The SDK's settings: the application context from init, the locale, the screens' orientation,
 * the game's init config, and the config params read from the manifest's meta-data (or from the
 * init config when the override switch is on and it holds the key).
 */
object SDKConfig {
    const val KEY_APP_ID = "lilith_sdk_app_id"
    const val KEY_GAME_ID = "lilith_sdk_game_id"
    const val KEY_CHANNEL_ID = "lilith_sdk_channel_id"
    const val KEY_ENV_ID = "lilith_sdk_env_id"

    @Volatile var context: Context? = null
    @Volatile var locale: Locale? = null
    @Volatile var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    @Volatile var initConfig: Bundle? = null
    @Volatile var shouldUseOverridedConfig: Boolean = false
    /** The SDK server's address (e.g. "http://127.0.0.1:8080"), a setting of the host. */
    @Volatile var host: String? = null

    val configParams = ConfigParams()

    val envId: String
        get() = getConfigValue(KEY_ENV_ID) ?: ""

    fun getConfigValue(key: String): String? {
        val config = initConfig
        if (shouldUseOverridedConfig && config != null && config.containsKey(key)) {
            return config.get(key)?.toString()
        }
        val ctx = context ?: return null
        return try {
            ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    class ConfigParams {
        val appId: String? get() = getConfigValue(KEY_APP_ID)
        val gameId: String? get() = getConfigValue(KEY_GAME_ID)
        val channelId: String? get() = getConfigValue(KEY_CHANNEL_ID)
    }
}
