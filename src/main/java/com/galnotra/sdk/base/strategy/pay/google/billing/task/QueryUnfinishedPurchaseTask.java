/*
 * Looks up Google Play purchases that are still unfinished and hands them to the listener so they
 * can be reissued. run first queries in-app purchases; acknowledged ones that have a product id
 * are consumed right away, and the rest are collected. If subscriptions are supported, that
 * callback then queries subscriptions and collects the ones not yet acknowledged, and the nested
 * callback calls onQueryPurchaseFinish with both lists. Without subscription support, the listener
 * is called straight from the in-app callback. Both lists are created fresh for each in-app
 * response and shared with the nested subscription listener.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常商品
 * 1， 查询是否有未消耗的商品， 补单
 */
public class QueryUnfinishedPurchaseTask extends BaseTask {
    public static final String TAG = "QueryUnfinishedPurchaseTask";

    public QueryUnfinishedPurchaseTask(BillingClient mBillingClient, BaseBillingUpdateListener mListener) {
        super(mBillingClient, mListener);
    }

    @Override
    public void run() {
        try {
            LLog.d(TAG, "queryAllUnFinishedPurchases 开始查找所有为完成的商品>>> ");
            // Only in-app products are queried here; subscriptions are queried later, from inside
            // this query's callback.
            QueryPurchasesParams queryInappPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            // With a null client no query is made and the listener is never called.
            if (mBillingClient != null) {
                mBillingClient.queryPurchasesAsync(queryInappPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // These lists are captured by the subscription listener below, so the same
                        // in-app list reaches onQueryPurchaseFinish together with the subscription
                        // list.
                        final List<Purchase> inAppPurchases = new ArrayList<>();
                        final List<Purchase> subPurchasesList = new ArrayList<>();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (GooglePayUtils.isPurchaseNotEmpty(list)) {
                                for (Purchase purchase : list) {
                                    // A purchase is consumed only when it has both a non-empty
                                    // product id and is acknowledged; anything else goes to the
                                    // reissue list. For example, with purchases A and B
                                    // acknowledged with ids and C unacknowledged, there are two
                                    // consumeAsync calls, inAppPurchases holds only C, and the
                                    // count logged below is 1.
                                    if (!TextUtils.isEmpty(GooglePayUtils.getPurchaseProductId(purchase)) && purchase.isAcknowledged()) {
                                        // 已确认的商品直接消耗，其余的补单
                                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                        // The callback logs the purchase and reports the returned
                                        // token against the full query list.
                                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult,
                                                                          String purchaseToken) {
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask 异步消费商品成功  >>> " + purchase.toString());
                                                ReportPointHelper.reportPurchasesToken("consumed_purchases", list, purchaseToken);
                                            }
                                        });
                                    } else {
                                        String orderId = purchase.getOrderId();
                                        List<String> products = purchase.getProducts();
                                        LLog.reportTraceLog(TAG, "补单 add inapp orderId>> " + (TextUtils.isEmpty(orderId) ? "null" : orderId) + " productId>>" + (products == null ? "null" : products));
                                        inAppPurchases.add(purchase);
                                    }

                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品>>> " + purchase.toString());
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品  >> getPurchaseState >>> " + purchase.getPurchaseState());
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品  >> isAcknowledged >>> " + purchase.isAcknowledged());
                                    LLog.d(TAG, "QueryUnfinishedPurchaseTask inApp商品  >> isAutoRenewing >>> " + purchase.isAutoRenewing());
                                }
                            }
                            // The retry point is reported even when no purchase was collected.
                            ReportPointHelper.reportPurchasesPoint("retry_ack_orders", inAppPurchases);
                            LLog.d(TAG, "queryAllUnFinishedPurchases 查找购买过的商品 >>>  in数量： " + inAppPurchases.size());
                        } else {
                            LLog.reportTraceLog(TAG, "补单 failed >> " + billingResult);
                        }

                        // The subscription step runs after every in-app response, whether or not
                        // that query succeeded.
                        if (areSubscriptionsSupported()) {
                            QueryPurchasesParams querySubsPurchasesParams = QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build();
                            PurchasesResponseListener subsResponseListener = new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (GooglePayUtils.isPurchaseNotEmpty(list)) {
                                            for (Purchase purchase : list) {
                                                // Subscriptions are only collected, never consumed
                                                // here; unacknowledged ones are kept, while
                                                // acknowledged ones are only logged.
                                                if (!purchase.isAcknowledged()) {
                                                    // 加入订阅
                                                    String orderId = purchase.getOrderId();
                                                    LLog.reportTraceLog(TAG, "补单 sub orderId>> " + (TextUtils.isEmpty(orderId) ? "null" : orderId));
                                                    subPurchasesList.add(purchase);
                                                }
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品>>> " + purchase.toString());
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品  >> getPurchaseState >>> " + purchase.getPurchaseState());
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品  >> isAcknowledged >>> " + purchase.isAcknowledged());
                                                LLog.d(TAG, "QueryUnfinishedPurchaseTask  SUB商品商品  >> isAutoRenewing >>> " + purchase.isAutoRenewing());
                                            }
                                        }
                                        LLog.d(TAG, "queryAllUnFinishedPurchases 查找购买过的商品 over >>>  in数量： " + inAppPurchases.size() + " >> sub数量： " + subPurchasesList.size());
                                        if (mListener != null) {
                                            mListener.onQueryPurchaseFinish(billingResult.getResponseCode(), inAppPurchases, subPurchasesList);
                                        }
                                    } else {
                                        LLog.reportTraceLog(TAG, "补单 failed >> " + billingResult);
                                    }
                                }
                            };
                            // The query is issued from inside the in-app callback, so the two
                            // queries run one after the other, never in parallel.
                            mBillingClient.queryPurchasesAsync(querySubsPurchasesParams, subsResponseListener);
                        } else {
                            if (mListener != null) {
                                // The code passed here is the in-app response code; when it is not
                                // OK, both lists are empty.
                                mListener.onQueryPurchaseFinish(billingResult.getResponseCode(), inAppPurchases, subPurchasesList);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

    }
}
