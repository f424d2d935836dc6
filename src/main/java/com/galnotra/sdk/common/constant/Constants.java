package com.galnotra.sdk.common.constant;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants shared by the SDK's parts.
 */
public class Constants {

    /**
     * The SDK's results travel as broadcasts with the app's own action and an int "type" extra;
     * the SDK's receiver hands each type to the observers.
     */
    public static class BroadcastConstants {
        public static final int TYPE_LOGIN_FINISH = 1;
        public static final int TYPE_LOGIN_FAILED = 2;
        public static final int TYPE_BIND_FINISH = 3;
        public static final int TYPE_SWITCH_FINISH = 4;
        public static final int TYPE_SWITCH_FAILED = 5;
        public static final int TYPE_PAY_FINISH = 6;
        public static final int TYPE_CONSUME_GOODS = 7;
        public static final int TYPE_CONSUME_POINTS_GOODS = 8;
        public static final int TYPE_DEVICE_SCORE = 9;
        public static final int TYPE_BROWSER_CLOSED = 10;
        public static final int TYPE_BIND_EMAIL_SUCCESS = 11;
        public static final int TYPE_BIND_EMAIL_FAIL = 12;
        public static final int TYPE_EMAIL_CODE_SUCCESS = 13;
        public static final int TYPE_EMAIL_CODE_FAIL = 14;

        /** The action is bound to the app's package, so only this app's results are received. */
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".sdk.action.RESULT";
        }
    }

    /** The SDK server's requests: the file (path under SDKConfig's host) each command is posted to. */
    public static class HttpsConstants {
        public static final Map<Integer, String> CMD_FILE_MAP = new HashMap<>();

        static {
            CMD_FILE_MAP.put(326, "/pay/google/order");
            CMD_FILE_MAP.put(327, "/pay/google/confirm");
            CMD_FILE_MAP.put(328, "/pay/google/product_type");
        }
    }
}
