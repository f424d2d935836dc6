/*
 * Stand-in for Google Play Billing's SkuDetails: one product of the stand-in's catalogue, read
 * from its JSON entry.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /**
     * Keeps only the parsed object; Play Billing's SkuDetails also returns its JSON text from
     * getOriginalJson.
     */
    private final JSONObject mJson;

    public SkuDetails(String originalJson) throws JSONException {
        mJson = new JSONObject(originalJson);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mJson.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mJson.optString("price_currency_code");
    }
}
