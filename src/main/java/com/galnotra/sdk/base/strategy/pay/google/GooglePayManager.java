/*
 * Google Play pay runs through one billing client, built on first use, with this object as its
 * purchase listener. startPay chains two server calls into launchBillingFlow, which records the
 * open pay in mPayingOrder. onPurchasesUpdated takes that order, has the server confirm it, then
 * acknowledges or consumes it, and consume results return through the BaseBillingUpdateListener
 * methods. Failures and final results of a game-started pay are broadcast by payFinished.
 * consumeGoods and queryUnfinishedPurchases handle purchases outside an open pay.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.GooglePayHandler;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.ConsumeDisposableTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QueryUnfinishedPurchaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.constant.Constants.BroadcastConstants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's Google Play pay; it owns the billing client. A pay asks the SDK server for the
 * product's type (CMD 328) and an order (CMD 326), runs the billing flow, has the server confirm
 * the paid order (CMD 327), then consumes the purchase (in-app) or acknowledges it (subscription).
 * The observers hear the end through the pay-finish broadcast, and of purchases billing still
 * holds through the consume-goods broadcast. Billing and server answers arrive on the main thread.
 */
public class GooglePayManager implements BaseBillingUpdateListener, PurchasesUpdatedListener {
    private static final String TAG = "GooglePayManager";
    private static final GooglePayManager INSTANCE = new GooglePayManager();
    private final GooglePayHandler mPayHandler = new GooglePayHandler();
    /**
     * Built on first use by client(), so read it only through client(); the field may still be
     * null.
     */
    private BillingClient mBillingClient;
    /** The pay whose billing flow is open. */
    private GoogleOrder mPayingOrder;

    public static GooglePayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Created with SDKConfig's context, so that context must be set before any billing call; this
     * object receives every purchase update.
     */
    private BillingClient client() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(SDKConfig.INSTANCE.getContext()).setListener(this)
                    .enablePendingPurchases().build();
        }
        return mBillingClient;
    }

    /** Runs ready once billing is connected, or hands failed the code of the failed connection. */
    private void whenConnected(final Runnable ready, final IntConsumer failed) {
        // Already connected: ready runs at once on the caller's thread, before whenConnected
        // returns.
        if (client().isReady()) {
            ready.run();
            return;
        }
        // Otherwise each call starts a connection, and ready waits for its setup result.
        client().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ready.run();
                } else {
                    LLog.e(TAG, "billing connection failed >> " + billingResult);
                    failed.accept(billingResult.getResponseCode());
                }
            }

            // A dropped connection is only logged and nothing pending is retried; a later
            // whenConnected call checks isReady again and reconnects if needed.
            @Override
            public void onBillingServiceDisconnected() {
                LLog.d(TAG, "billing disconnected");
            }
        });
    }

    /** The products of type among skus, as a "skus" list of SkuItem; unknown ids are left out. */
    public void querySkuItemDetails(final String[] skus, final String type, final SDKRemoteCallback callback) {
        whenConnected(() -> client().querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus)).setType(type).build(), (billingResult, skuDetailsList) -> {
            // A billing error is passed on with its response code and no data.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onCallback(false, billingResult.getResponseCode(), null);
                return;
            }
            ArrayList<SkuItem> items = new ArrayList<>();
            for (SkuDetails details : skuDetailsList) {
                // Each item carries the formatted price, the price in micros (millionths of a
                // unit, so 0.99 is 990000) and the currency's symbol.
                items.add(new SkuItem(details.getType(), details.getSku(), details.getTitle(), details.getDescription(),
                        details.getPrice(), details.getPriceCurrencyCode(), details.getPriceAmountMicros(),
                        currencySymbol(details.getPriceCurrencyCode())));
            }
            Bundle data = new Bundle();
            data.putSerializable("skus", items);
            callback.onCallback(true, BillingClient.BillingResponseCode.OK, data);
        }), code -> callback.onCallback(false, code, null));
    }

    /**
     * The symbol of a currency code under the SDK's locale or else the device's; e.g. USD under
     * en-US gives $. An unknown code falls back to the code itself, and a null code to null.
     */
    private static String currencySymbol(String currencyCode) {
        Locale locale = SDKConfig.INSTANCE.getLocale() != null ? SDKConfig.INSTANCE.getLocale() : Locale.getDefault();
        try {
            return Currency.getInstance(currencyCode).getSymbol(locale);
        } catch (IllegalArgumentException | NullPointerException e) {
            return currencyCode;
        }
    }

    public void startPay(final Activity activity, final String sku, final String extra) {
        final HashMap<String, String> values = new HashMap<>();
        values.put("product_id", sku);
        // Step one: the server names the product's type. If it fails the pay is reported as
        // in-app, since no type is known yet.
        mPayHandler.getProductType(values, (isSuccess, msgCode, responseData) -> {
            if (!isSuccess) {
                payFinished(false, msgCode, extra, PayType.TYPE_INAPP);
                return;
            }
            // Only the type text subs makes a subscription; any other value, or none, means
            // in-app.
            final PayType payType = BillingClient.ProductType.SUBS.equals(responseData.optString("type"))
                    ? PayType.TYPE_SUBS : PayType.TYPE_INAPP;
            // Step two reuses the same product_id params to have the server create the order; its
            // order_id ties the later confirm call to this pay.
            mPayHandler.getProductOrderId(values, (orderSuccess, orderCode, orderData) -> {
                if (!orderSuccess) {
                    payFinished(false, orderCode, extra, payType);
                    return;
                }
                launchBillingFlow(activity, new GoogleOrder(orderData.optString("order_id"), sku, payType, extra));
            });
        });
    }

    private void launchBillingFlow(final Activity activity, final GoogleOrder order) {
        // Each failure from here reports the order's own extra and pay type.
        final IntConsumer failed = code -> payFinished(false, code, order.getExtra(), order.getPayType());
        final String type = order.getPayType() == PayType.TYPE_SUBS ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        whenConnected(() -> client().querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(order.getSku())).setType(type).build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                failed.accept(billingResult.getResponseCode());
                return;
            }
            // An OK answer with no details means Play offers no such product; it is reported as
            // ITEM_UNAVAILABLE.
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                failed.accept(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }
            // Set before launching so onPurchasesUpdated can find the pay; only one pay is tracked
            // at a time.
            mPayingOrder = order;
            BillingResult launched = client().launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // The flow did not open, so the order is dropped and the failure reported here.
                mPayingOrder = null;
                failed.accept(launched.getResponseCode());
            }
        }), failed);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Takes and clears the open pay first, so each pay is handled once, and an update with no
        // pay open is only logged.
        final GoogleOrder order = mPayingOrder;
        mPayingOrder = null;
        if (order == null) {
            LLog.d(TAG, "onPurchasesUpdated with no pay open >> " + billingResult);
            return;
        }
        // A user cancel or any billing error ends the pay with that billing code, as does an OK
        // result with no purchases.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || !GooglePayUtils.isPurchaseNotEmpty(purchases)) {
            payFinished(false, billingResult.getResponseCode(), order.getExtra(), order.getPayType());
            return;
        }
        // Only the first purchase is used; its token and original JSON are kept on the order for
        // the confirm call and for the acknowledge or consume step.
        Purchase purchase = purchases.get(0);
        order.setPurchase(purchase.getPurchaseToken(), purchase.getOriginalJson());
        HashMap<String, String> values = new HashMap<>();
        values.put("order_id", order.getOrderId());
        values.put("product_id", order.getSku());
        values.put("purchase_token", order.getPurchaseToken());
        values.put("purchase_data", order.getPurchaseData());
        // Step three: the server checks the purchase against its order before the SDK finishes it
        // with Play.
        mPayHandler.confirmOrder(values, (isSuccess, msgCode, responseData) -> {
            if (!isSuccess) {
                payFinished(false, msgCode, order.getExtra(), order.getPayType());
            } else if (order.getPayType() == PayType.TYPE_SUBS) {
                // A subscription is acknowledged, not consumed; the pay succeeds only if Play
                // answers OK.
                client().acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(order.getPurchaseToken()).build(),
                        result -> payFinished(result.getResponseCode() == BillingClient.BillingResponseCode.OK,
                                result.getResponseCode(), order.getExtra(), order.getPayType()));
            } else {
                // An in-app product is consumed by the task, whose result comes back through
                // onConsumeFinished or onConsumeFailed.
                new ConsumeDisposableTask(client(), Collections.singletonList(order), this).run();
            }
        });
    }

    /** Consumes each purchase (its purchase data JSON) the game was handed; data without a token is skipped. */
    public void consumeGoods(String[] skus, String[] purchaseDataArray) {
        final List<GoogleOrder> orders = new ArrayList<>();
        // A null data array gives no orders; purchase data that is not JSON is logged and left
        // out.
        for (int i = 0; purchaseDataArray != null && i < purchaseDataArray.length; i++) {
            try {
                JSONObject purchaseData = new JSONObject(purchaseDataArray[i]);
                // skus is matched to the data by index, and where it is null or shorter the id
                // comes from the purchase data: skus [a] with two entries gives a, then the second
                // entry's productId.
                String sku = skus != null && i < skus.length ? skus[i] : purchaseData.optString("productId");
                // These orders carry no pay type, so their consume results broadcast nothing.
                orders.add(new GoogleOrder(sku, purchaseData.optString("purchaseToken")));
            } catch (JSONException e) {
                LLog.e(TAG, "consumeGoods: unreadable purchase data >> " + purchaseDataArray[i]);
            }
        }
        // If billing cannot connect, the purchases stay unconsumed and only the code is logged.
        whenConnected(() -> new ConsumeDisposableTask(client(), orders, this).run(),
                code -> LLog.e(TAG, "consumeGoods: billing not connected >> " + code));
    }

    /** Hands the purchases billing still holds to the observers (when the game resumes). */
    public void queryUnfinishedPurchases() {
        whenConnected(() -> new QueryUnfinishedPurchaseTask(client(), this).run(),
                code -> LLog.e(TAG, "queryUnfinishedPurchases: billing not connected >> " + code));
    }

    @Override
    public void onConsumeFinished(GoogleOrder order, BillingResult billingResult) {
        // Only orders of a game-started pay carry a pay type and end a pay; consumes from
        // consumeGoods send no broadcast.
        if (order.getPayType() != null) {
            payFinished(true, billingResult.getResponseCode(), order.getExtra(), order.getPayType());
        }
    }

    @Override
    public void onConsumeFailed(GoogleOrder order, BillingResult billingResult) {
        if (order.getPayType() != null) {
            payFinished(false, billingResult.getResponseCode(), order.getExtra(), order.getPayType());
        }
    }

    @Override
    public void onQueryPurchaseFinish(int responseCode, List<Purchase> inAppPurchases, List<Purchase> subPurchases) {
        // In-app purchases come first, then subscriptions, each as its original JSON; with none,
        // no broadcast is sent.
        List<String> goods = new ArrayList<>();
        for (Purchase purchase : inAppPurchases) {
            goods.add(purchase.getOriginalJson());
        }
        for (Purchase purchase : subPurchases) {
            goods.add(purchase.getOriginalJson());
        }
        if (goods.isEmpty()) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putStringArray("goods", goods.toArray(new String[0]));
        CommSendBroadcast.getInstance().sendBroadcast(SDKConfig.INSTANCE.getContext(), BroadcastConstants.TYPE_CONSUME_GOODS, extras);
    }

    /**
     * Pay outcomes are logged and broadcast here as success, err_code, extra and the pay type's
     * number, so payType must not be null.
     */
    private void payFinished(boolean success, int code, String extra, PayType payType) {
        LLog.i(TAG, "pay finished >> success " + success + " code " + code + " extra " + extra + " type " + payType);
        Bundle extras = new Bundle();
        extras.putBoolean("success", success);
        extras.putInt("err_code", code);
        extras.putString("extra", extra);
        extras.putInt("pay_type", payType.getPayType());
        CommSendBroadcast.getInstance().sendBroadcast(SDKConfig.INSTANCE.getContext(), BroadcastConstants.TYPE_PAY_FINISH, extras);
    }
}
