package com.galnotra.sdk.base.strategy.minipro

/**
 * A request to open a WeChat mini program: its id, the page path in it, and its state (the
 * mini program's release, trial or development version).
 */
class MiniProReq(val mpId: String, val url: String, val mpState: String)
