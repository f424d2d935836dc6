package com.galnotra.sdk.account.report;

import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;

/** Reports the steps of the login screens to the log store. */
public class LoginUiFunnel {

    public static void callLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("step", "call_login");
        LLog.uploadLogWithRootNewFormat("login_ui_funnel", "info", "Account", params);
    }
}
