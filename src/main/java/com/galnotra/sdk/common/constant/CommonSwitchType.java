package com.galnotra.sdk.common.constant;

/**
 * Feature switches of the SDK config, each with the config key (meta-data or init config) that
 * turns it on with "true".
 */
public enum CommonSwitchType {
    TYPE_IS_VIETNAM_PB("lilith_sdk_is_vietnam_pb");

    private final String configKey;

    CommonSwitchType(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
