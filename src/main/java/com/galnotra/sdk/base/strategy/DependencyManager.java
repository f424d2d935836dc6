package com.galnotra.sdk.base.strategy;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.CommonSwitchType;

/** Answers which of the SDK's optional features the SDK config turns on. */
public class DependencyManager {
    private static final DependencyManager INSTANCE = new DependencyManager();

    public static DependencyManager getInstance() {
        return INSTANCE;
    }

    /** Whether the SDK config sets the switch's key to "true". */
    public boolean commonSwitchValid(CommonSwitchType type) {
        return Boolean.parseBoolean(SDKConfig.INSTANCE.getConfigValue(type.getConfigKey()));
    }
}
