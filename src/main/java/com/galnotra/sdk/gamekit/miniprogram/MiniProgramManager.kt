package com.galnotra.sdk.gamekit.miniprogram

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.stub.WeChat

/**
 * Opens WeChat mini programs: WeChat runs the mini program and, when it goes back to the game,
 * hands on the message the mini program returned with.
 */
object MiniProgramManager {

    fun interface MiniProgramCallback {
        fun onReturn(extraData: String?)
    }

    fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback) {
        val context = SDKConfig.context ?: throw IllegalStateException("the SDK is not initialised")
        WeChat.launchMiniProgram(context, req.mpId, req.url, req.mpState) { callback.onReturn(it) }
    }
}
