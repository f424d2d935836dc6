package com.galnotra.sdk.common.constant;

/** What a verification code is for. */
public enum SendCodeScene {
    BIND
}
