/*
 * Null-safe checks for order and purchase lists, and a purchase's first product id;
 * GooglePayManager uses isPurchaseNotEmpty so that a null purchase list counts as empty.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.List;

public class GooglePayUtils {
    public static boolean isNotEmpty(List<GoogleOrder> orders) {
        return orders != null && !orders.isEmpty();
    }

    public static boolean isPurchaseNotEmpty(List<Purchase> purchases) {
        return purchases != null && !purchases.isEmpty();
    }

    /** The purchase's first product id, or null. */
    public static String getPurchaseProductId(Purchase purchase) {
        List<String> products = purchase.getProducts();
        return products == null || products.isEmpty() ? null : products.get(0);
    }
}
