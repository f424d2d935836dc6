package com.galnotra.sdk.common.constant;

/**
 * Login types with the int codes that native code and broadcasts carry.
 */
public enum LoginType {
    TYPE_NONE(0),
    TYPE_EMAIL(1),
    TYPE_GUEST(2);

    private final int loginType;

    LoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }

    /** The type with code value, or else the one with code defaultValue (TYPE_NONE if neither). */
    public static LoginType parseValue(int value, int defaultValue) {
        LoginType fallback = TYPE_NONE;
        for (LoginType type : values()) {
            if (type.loginType == value) {
                return type;
            }
            if (type.loginType == defaultValue) {
                fallback = type;
            }
        }
        return fallback;
    }
}
