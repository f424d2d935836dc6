/*
 * Most report points go through upload, which passes the event to LLog.uploadLogWithParams under
 * the module, with the orders as text and the purchase token when one is given.
 * reportConsumedOrder instead writes a single trace log line.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pay's report points: each goes to the log store through LLog (module "google_pay") with the
 * orders or purchases it concerns.
 */
public class ReportPointHelper {
    private static final String MODULE = "google_pay";

    public static void reportPurchasePoint(String eventName, List<GoogleOrder> orders) {
        // Orders are sent as the list's text built from each GoogleOrder's toString; a null list
        // is sent as the text null.
        upload(eventName, String.valueOf(orders), null);
    }

    public static void reportConsumedOrder(String tag, String msg, List<GoogleOrder> orders, String token) {
        LLog.reportTraceLog(tag, msg + " token>> " + token + " orders>> " + orders);
    }

    public static void reportGoogleOrderPoint(String eventName, List<GoogleOrder> orders, String token) {
        upload(eventName, String.valueOf(orders), token);
    }

    public static void reportPurchasesToken(String eventName, List<Purchase> purchases, String token) {
        upload(eventName, originalJson(purchases), token);
    }

    public static void reportPurchasesPoint(String eventName, List<Purchase> purchases) {
        upload(eventName, originalJson(purchases), null);
    }

    /**
     * A null list gives [], and otherwise each purchase's original JSON in order, e.g. [json1,
     * json2] for two purchases.
     */
    private static String originalJson(List<Purchase> purchases) {
        List<String> json = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                json.add(purchase.getOriginalJson());
            }
        }
        return json.toString();
    }

    private static void upload(String eventName, String orders, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orders", orders);
        // The purchase_token key is added only when a token is given.
        if (token != null) {
            params.put("purchase_token", token);
        }
        LLog.uploadLogWithParams(eventName, MODULE, params, false);
    }
}
