package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

/**
 * Results of the billing tasks.
 */
public interface BaseBillingUpdateListener {
    void onConsumeFinished(GoogleOrder order, BillingResult billingResult);

    void onConsumeFailed(GoogleOrder order, BillingResult billingResult);

    /** The purchases billing still holds, to be delivered. */
    void onQueryPurchaseFinish(int responseCode, List<Purchase> inAppPurchases, List<Purchase> subPurchases);
}
