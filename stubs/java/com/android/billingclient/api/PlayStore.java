/*
 * Stand-in for Google Play's billing service behind the BillingClient stand-in: the product
 * catalogue (the data file stubs/billing-catalogue.json, read from the working folder or the
 * file named by -Dbilling.catalogue) and the user's purchases. It answers unpaid: a purchase flow
 * ends without a purchase and the user owns nothing. Only a test's own call may change that:
 * payNextPurchase() makes the next purchase flow pay, own() gives the user a purchase,
 * setAvailable(false) takes the billing service away.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlayStore {
    private static boolean sAvailable = true;
    private static boolean sPayNext;
    private static int sOrderCount;
    private static final List<Purchase> sOwned = new ArrayList<>();

    private PlayStore() {
    }

    public static synchronized void reset() {
        sAvailable = true;
        sPayNext = false;
        sOwned.clear();
    }

    public static synchronized void setAvailable(boolean available) {
        sAvailable = available;
    }

    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    /** Gives the user a paid, unacknowledged purchase of the product. */
    public static synchronized Purchase own(String productId) {
        try {
            JSONObject product = product(productId);
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + (1000 + ++sOrderCount))
                    .put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false)
                    .put("autoRenewing", product != null && BillingClient.ProductType.SUBS.equals(product.optString("type")))
                    .toString());
            sOwned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalogue entry of the product, or null. */
    public static JSONObject product(String productId) {
        try {
            String path = System.getProperty("billing.catalogue", "stubs/billing-catalogue.json");
            JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                if (catalogue.getJSONObject(i).getString("productId").equals(productId)) {
                    return catalogue.getJSONObject(i);
                }
            }
            return null;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
    }

    static synchronized boolean isAvailable() {
        return sAvailable;
    }

    static SkuDetails details(String productId) {
        JSONObject product = product(productId);
        try {
            return product == null ? null : new SkuDetails(product.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The purchase of a paid flow, or null when the flow ends unpaid. */
    static synchronized Purchase buy(String productId) {
        if (!sPayNext) {
            return null;
        }
        sPayNext = false;
        return own(productId);
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            JSONObject product = product(purchase.getProducts().get(0));
            if (product != null && product.optString("type").equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    static synchronized boolean consume(String purchaseToken) {
        return sOwned.remove(find(purchaseToken));
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return false;
        }
        try {
            sOwned.set(sOwned.indexOf(purchase), new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString()));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
