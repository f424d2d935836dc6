/*
 * Holds the billing client and listener that each billing job shares; a subclass does its work in
 * run and reports to the listener.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;

/**
 * A billing job run with a connected billing client; its results go to the listener.
 */
public abstract class BaseTask implements Runnable {
    protected BillingClient mBillingClient;
    protected BaseBillingUpdateListener mListener;

    public BaseTask(BillingClient mBillingClient, BaseBillingUpdateListener mListener) {
        this.mBillingClient = mBillingClient;
        this.mListener = mListener;
    }

    /**
     * True only when the client answers OK for the subscriptions feature; any other response code
     * counts as unsupported.
     */
    protected boolean areSubscriptionsSupported() {
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }
}
