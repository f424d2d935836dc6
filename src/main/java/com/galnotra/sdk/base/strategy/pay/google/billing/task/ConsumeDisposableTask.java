/*
 * Consumes each given one-time Google Play order by its purchase token and passes every
 * asynchronous result to the listener. run walks the order list and skips orders with an empty
 * token. For each remaining order it builds ConsumeParams and calls consumeAsync once, so the
 * results for several orders can come back in any order. A success reports analytics points and
 * calls onConsumeFinished for that order, and any other response code writes a trace and calls
 * onConsumeFailed.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;

/**
 * 一次性商品消耗
 */
public class ConsumeDisposableTask extends BaseTask {
    public static final String TAG = "ConsumeDisposableTask";
    /**
     * Orders to consume, set once by the constructor; when GooglePayUtils.isNotEmpty rejects the
     * list, run sends no requests and makes no reports.
     */
    private List<GoogleOrder> orders;

    public ConsumeDisposableTask(BillingClient mBillingClient, List<GoogleOrder> orders, BaseBillingUpdateListener mListener) {
        super(mBillingClient, mListener);
        this.orders = orders;
    }

    @Override
    public void run() {
        try {
            if (GooglePayUtils.isNotEmpty(orders)) {
                // The retry point is reported once for the whole batch, before any consume request
                // is sent.
                ReportPointHelper.reportPurchasePoint("retry_ack_orders", orders);
                for (GoogleOrder order : orders) {
                    // An order without a purchase token gets no request and no listener callback,
                    // because consume needs a token.
                    if (!TextUtils.isEmpty(order.getPurchaseToken())) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(order.getPurchaseToken())
                                .build();
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                //BILLING_RESPONSE_RESULT_OK
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    String positiveAck = "ConsumeDisposableTask inApp商品 >>> consumeAsync 请求完毕 ";
                                    // Both success reports receive the whole order list together
                                    // with outToken, not only the current order.
                                    ReportPointHelper.reportConsumedOrder(TAG, positiveAck, orders, outToken);
                                    if (null != mListener) {
                                        ReportPointHelper.reportGoogleOrderPoint("consumed_purchases", orders, outToken);
                                        // order is the loop variable captured by this callback, so
                                        // each response is tied to the order whose token it
                                        // consumed.
                                        mListener.onConsumeFinished(order, billingResult);
                                    }
                                } else {
                                    // The failure trace is written only when a listener is set.
                                    if (null != mListener) {
                                        LLog.reportTraceLog(TAG, "ConsumeDisposableTask inApp商品 >>> consumeAsync 失败 >> billingResult >> " + billingResult);
                                        mListener.onConsumeFailed(order, billingResult);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }

    }
}
