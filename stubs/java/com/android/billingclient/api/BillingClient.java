/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 5, not served
 * here). It answers from PlayStore, the stand-in's catalogue and purchases; each answer reaches its
 * listener on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener mPurchasesListener;
    private boolean mConnected;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesListener = listener;
    }

    /**
     * The context is ignored here, whereas Play Billing's builder keeps it and its build() throws
     * IllegalArgumentException when the context is null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases(); Play Billing's build()
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** Ready while connected and Play's billing service is there. */
    public boolean isReady() {
        return mConnected && PlayStore.isAvailable();
    }

    /**
     * Never calls onBillingServiceDisconnected, unlike Play Billing, which calls it when the
     * connection to the billing service is lost.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final int code = PlayStore.isAvailable() ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        mConnected = code == BillingResponseCode.OK;
        post(() -> listener.onBillingSetupFinished(result(code)));
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /** Details of the catalogue's products of the asked type; unknown ids are left out. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails item = PlayStore.details(sku);
            if (item != null && item.getType().equals(params.getType())) {
                details.add(item);
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * Shows the purchase screen; the user leaves it without paying (USER_CANCELED), unless a test
     * called PlayStore.payNextPurchase(): then the product is bought and the purchase is the user's.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Nothing is shown here and the activity is ignored; Play Billing opens its purchase
        // screen over that activity.
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final Purchase purchase = PlayStore.buy(params.getSkuDetails().getSku());
        final List<Purchase> purchases = new ArrayList<>();
        if (purchase != null) {
            purchases.add(purchase);
        }
        post(() -> mPurchasesListener.onPurchasesUpdated(
                result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED), purchase != null ? purchases : null));
        return result(BillingResponseCode.OK);
    }

    /** Uses up an owned purchase; a token the user does not own is ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code = !isReady() ? BillingResponseCode.SERVICE_DISCONNECTED
                : PlayStore.consume(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(result(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = !isReady() ? BillingResponseCode.SERVICE_DISCONNECTED
                : PlayStore.acknowledge(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    /** The user's purchases of the asked type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final boolean ready = isReady();
        final List<Purchase> owned = ready ? PlayStore.owned(params.getProductType()) : new ArrayList<>();
        post(() -> listener.onQueryPurchasesResponse(
                result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), owned));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
