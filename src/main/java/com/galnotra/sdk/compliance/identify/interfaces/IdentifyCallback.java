package com.galnotra.sdk.compliance.identify.interfaces;

import com.galnotra.sdk.base.model.User;

/** The answer of the identity check, on the main thread. */
public interface IdentifyCallback {
    void onSuccess(User user);

    void onFail(int errCode, String errMsg);
}
