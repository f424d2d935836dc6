/*
 * Stand-in for Google Play Billing's BillingResult: a response code.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + "}";
    }
}
