package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Result of an SDK request answered later; data holds the results (e.g. "skus", a list of SkuItem).
 */
public interface SDKRemoteCallback {
    void onCallback(boolean success, int code, Bundle data);
}
