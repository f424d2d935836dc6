/*
 * Implements the SDK tracking service: on an IO coroutine it gathers game, device, privacy and
 * channel parameters into the ParametersHelper singleton, starts the logger through
 * AliLogApplication and reports an app launch. After that setup it registers observers, so a later
 * login success stores the app uid and token in AliLogerLocalParmsCenter. reportEndLogin and
 * reportWithRoleInfo both rebuild the user fields from the current account plus the last role
 * seen. The other overrides read or write those same singletons.
 */
package com.galnotra.sdk.track

import android.content.Context

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.base.observer.ResetPassObserver
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.SDKTrackService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.logalihelper.AliLogApplication
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper
import com.galnotra.sdk.logalihelper.helper.ParametersHelper
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo
import com.galnotra.sdk.logalihelper.helper.bean.AppLaunchInfo
import com.galnotra.sdk.logalihelper.helper.bean.ConfigInfo
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo
import com.galnotra.sdk.logalihelper.helper.bean.RiskDataInfo
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * mSDKContext is used only to reach its lifecycle scope, which runs the init coroutine.
 */
class AliSDKTrackInterior(private val mSDKContext: SDKContext) : SDKTrackService {
    /**
     * 日志等级
     */
    var log_Level = 0

    /**
     * Holds the last role passed to reportWithRoleInfo. While it is null, the role and server ids
     * are reported as empty strings.
     */
    private var roleInfo: RoleInfo? = null

    /**
     * Returns as soon as the coroutine is launched. All the work runs on Dispatchers.IO, and any
     * exception inside is logged rather than rethrown.
     */
    override fun initTrack() {
        // Without a context from SDKConfig, nothing is launched and no observers are registered.
        val context = SDKConfig.getContext() ?: run {
            LLog.w(TAG, "initTrack context is null")
            return
        }
        mSDKContext.lifecycle.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val gameId = SDKConfig.configParams.gameId
                val channelId = SDKConfig.configParams.channelId
                val packName = SDKConfig.configParams.packName
                val language = AppUtils.getAppLocale(context).language
                val sdkVersionName = AppUtils.getSDKVersionName(context)
                // Stored on the instance because ConfigInfo below turns it into the flag log_Level
                // > 0. For example, level 0 gives false and level 2 gives true.
                log_Level = SDKConfig.configParams.slsLogLevel
                val isParkWayEnvState = SDKConfig.configParams.isParkWayEnvState
                //是否开启上报，默认开启
                val isSlsReport =
                    SDKConfig.getReadOnlyConfigBundle().getBoolean("lilith_sdk_game_sls_report", true)
                //soc model CPU市场型号
                socModel = AppUtils.getSocInfo()
                // socModel and gpuModel are written to the instance fields, not to locals, and are
                // passed to initDeviceInfo below.
                gpuModel = AppUtils.getGPUInfo()
                val envId = SDKConfig.getEnvId()
                val appId = SDKConfig.configParams.appId
                val sdkHostList = SDKConfig.configParams.sdkHostList
                val channelID = SDKConfig.configParams.channelId
                val installID = AppUtils.getInstallId()
                //初始化数据传入SLS
                val advertiseBaseInfo = PresetDataManager.getPresetData(LLHLogPresetDataType.SLS_TAG)
                val sdkBaseInfo =
                    PresetDataManager.getPresetData(LLHLogPresetDataType.SLS_COMMON)
                // This chain fills ParametersHelper before its getInstance() is handed to
                // loggerSDKInit, so every init call must stay above that call.
                ParametersHelper.getInstance()
                    .initPrivacyInfo(
                        PrivacyInfo(
                            DeviceUtils.getAndroidId(context),
                            DeviceUtils.getDeviceId(context),
                            DeviceUtils.getMacAddress(context),
                            DeviceUtils.getGoogleAdId(context), DeviceUtils.getDRMId(),
                            DeviceUtils.retrieveDeviceAbi(),
                            DeviceUtils.getIMSI(context)
                        )
                    )
                    .initRiskDataInfo(RiskDataInfo(advertiseBaseInfo, sdkBaseInfo))
                    .initAppInfo(
                        AppInfo(
                            gameId,
                            appId,
                            envId,
                            channelId,
                            channelID,
                            sdkVersionName,
                            packName,
                            installID,
                            language,
                            isParkWayEnvState,
                            sdkHostList
                        )
                    )
                    .initDeviceInfo(socModel, gpuModel)
                    .initChannelInfo(ChannelServiceFactory.getInstance().channelInfoDetail)
                    .initConfigInfo(ConfigInfo(log_Level > 0, isSlsReport)).apply {
                        // The device_ext entry, holding the stored oaid as a JSON string, is added
                        // only when isForeign() is false. Otherwise no data map is set here.
                        if (!SDKConfig.isForeign()) {
                            initDataMap(
                                hashMapOf(
                                    "device_ext" to JSONObject().put(
                                        "oaid",
                                        ReportUtil.getOaIdFromSp(SDKConfig.getContext())
                                    ).toString()
                                )
                            )
                        }
                    }
                // The logger starts only after all the parameters above are set.
                val aliLogApplication = AliLogApplication.getInstance()
                //这里初始化SLS日志
                aliLogApplication.loggerSDKInit(
                    context, ParametersHelper.getInstance()
                ) { errCode, msg, cfg ->
                    LLog.d(TAG, "sls init success")
                }

                // The launch report carries the emulator check result and is sent after logger
                // init in the same coroutine.
                AliLogTrackInteriorManager.getInstance()
                    .reportAppLaunch(context, AppLaunchInfo(DeviceUtils.isEmulatorByDeviceCheck()))
                // In debug builds only, the current session id is saved to the "temp" preferences
                // under "sessionId". apply() writes it asynchronously.
                if (SDKConfig.isDebug()) {
                    //缓存sessionId用于debug调试
                    val sessionId =
                        LogConfigSettingHelper.getInstance().logSessionId
                    val sharedPreferences =
                        context.getSharedPreferences(
                            "temp",
                            Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS
                        )
                    val sharedPreferencesEdit = sharedPreferences.edit()
                    sharedPreferencesEdit.putString("sessionId", sessionId)
                    sharedPreferencesEdit.apply()
                }
                // The observers are registered last. If anything earlier in the block throws,
                // login success will not update the stored uid and token.
                Observables.getInternal().addObserver(mLoginObserver, 0)
                Observables.getInternal().addObserver(mResetPassObserver, 0)
            } catch (e: Exception) {
                LLog.w(TAG, "initTrack error!", e)
            }
        }
    }


    /**
     * On login success, copies app_token and app_uid from the response. When a key is absent,
     * optString gives an empty string and optLong gives 0, so a missing uid is stored as "0".
     */
    val mLoginObserver = object : LoginObserver() {
        override fun onSuccess(
            errCode: Int,
            request: Map<String, String>,
            data: JSONObject
        ) {
            val appToken =
                data.optString("app_token")
            val appUid =
                data.optLong("app_uid")
            //本地保存参数
            AliLogerLocalParmsCenter.getInstance()
                .setAppUid(java.lang.String.valueOf(appUid))
            AliLogerLocalParmsCenter.getInstance()
                .setAppToken(appToken)
        }
    }

    val mResetPassObserver: ResetPassObserver = object : ResetPassObserver() {}
    override fun unInit() {
        AliLogApplication.getInstance().loggerUnInit()
    }

    /**
     * The parameters are only logged. The user fields are refreshed from the current account, not
     * from loginId or openId.
     */
    override fun reportEndLogin(loginType: Int, loginId: String?, openId: String?, firstLogin: Boolean) {
        getReportUserOpenId()
        LLog.d(
            TAG,
            "reportEndLogin, loginType = " + loginType + ", loginId = " + loginId + ", firstLogin = " + firstLogin
        )
    }

    /**
     * Keeps the role so that later refreshes, including those from reportEndLogin, reuse its role
     * and server ids.
     */
    override fun reportWithRoleInfo(roleInfo: RoleInfo) {
        this.roleInfo = roleInfo
        getReportUserOpenId()
        LLog.d("role_info_re", "roleInfo=$roleInfo")
    }


    /**
     * Reads the current user through AccountService. If a user exists, it stores the token, the
     * uid and a user record whose first field joins appId and uid with a dash; for example, appId
     * "a1" and uid 42 give "a1-42". If there is no service or no user, nothing is stored.
     * Exceptions are logged, not rethrown.
     */
    private fun getReportUserOpenId() {
        try {
            val roleId = roleInfo?.roleId ?: ""
            val serverId: String = roleInfo?.serverIdForReport ?: ""
            val appId: String = SDKConfig.configParams.appId
            val user: User? =
                ServiceManager.getInstance().get(AccountService::class.java)?.currentUser
            if (null != user) {
                val appUid = user.appUid
                val openId = user.userInfo.gmOpenId
                //本地保存参数
                AliLogerLocalParmsCenter.getInstance()
                    .setAppToken(user.appToken)
                AliLogerLocalParmsCenter.getInstance()
                    .setAppUid(java.lang.String.valueOf(appUid))
                AliLogerLocalParmsCenter.getInstance().setSLSUserInfo(
                    appId + "-" + appUid,
                    openId,
                    roleId,
                    serverId
                )
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getReportUserOpenId error!", e)
        }
    }

    /**
     * Reads from the same helper whose session id initTrack saves in debug builds.
     */
    override fun getAliLogSessionId(): String = LogConfigSettingHelper.getInstance().logSessionId

    /**
     * Type 0 sets the adid and type 1 sets the afid. Any other type only produces the log line.
     */
    override fun setThirdAdid(type: Int, ad_id: String?) {
        LLog.d(TAG, "setThirdAdid : $ad_id")
        when (type) {
            0 -> ParametersHelper.getInstance()
                .setAdid(ad_id)
            1 -> ParametersHelper.getInstance().setAfid(ad_id)
        }
    }


    /**
     * 通用信息
     */
    var socModel: String? = ""
    /**
     * socModel and gpuModel hold empty strings until initTrack sets them from AppUtils.
     */
    var gpuModel: String? = ""

    /**
     * Declared last, but it is initialized during construction, so every method sees it set.
     */
    val TAG: String = "SDKTrackService"

}
