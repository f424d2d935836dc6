package com.galnotra.sdk.common.constant;

/**
 * Product types of a payment, with the int codes that native code and broadcasts carry.
 */
public enum PayType {
    TYPE_INAPP(0),
    TYPE_SUBS(1);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /** The type with code value; unknown codes are in-app. */
    public static PayType parseValue(int value) {
        return value == TYPE_SUBS.payType ? TYPE_SUBS : TYPE_INAPP;
    }
}
