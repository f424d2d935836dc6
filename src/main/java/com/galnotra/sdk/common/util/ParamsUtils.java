package com.galnotra.sdk.common.util;

/** Checks on the values users type into the SDK's forms. */
public class ParamsUtils {

    /** Whether str is one or more of the digits 0-9 and nothing else. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
