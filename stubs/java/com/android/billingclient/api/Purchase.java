/*
 * Stand-in for Google Play Billing's Purchase: read from its purchase data JSON (orderId,
 * productId, purchaseToken, purchaseState, acknowledged, autoRenewing).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mOriginalJson;
    private final JSONObject mJson;

    public Purchase(String originalJson) throws JSONException {
        mOriginalJson = originalJson;
        mJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getOrderId() {
        return mJson.optString("orderId", null);
    }

    public List<String> getProducts() {
        return Collections.singletonList(mJson.optString("productId"));
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    /**
     * Returns the JSON number unmapped, 0 if absent; Play Billing's Purchase gives PENDING for
     * JSON value 4, else PURCHASED.
     */
    public int getPurchaseState() {
        return mJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged");
    }

    public boolean isAutoRenewing() {
        return mJson.optBoolean("autoRenewing");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
