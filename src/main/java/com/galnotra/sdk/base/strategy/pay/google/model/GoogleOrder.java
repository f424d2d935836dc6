package com.galnotra.sdk.base.strategy.pay.google.model;

import com.galnotra.sdk.common.constant.PayType;

/**
 * A Google Play order: its product and purchase token, and for a pay started by the game the SDK
 * server's order id, the product type and the game's extra info.
 */
public class GoogleOrder {
    private final String sku;
    private final String orderId;
    private final PayType payType;
    private final String extra;
    private String purchaseToken;
    private String purchaseData;

    /** An order of a pay started by the game. */
    public GoogleOrder(String orderId, String sku, PayType payType, String extra) {
        this.orderId = orderId;
        this.sku = sku;
        this.payType = payType;
        this.extra = extra;
    }

    /** A purchase to consume that the game was handed earlier. */
    public GoogleOrder(String sku, String purchaseToken) {
        this(null, sku, null, null);
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    /** Null unless the order is of a pay started by the game. */
    public PayType getPayType() {
        return payType;
    }

    public String getExtra() {
        return extra;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchase(String purchaseToken, String purchaseData) {
        this.purchaseToken = purchaseToken;
        this.purchaseData = purchaseData;
    }

    @Override
    public String toString() {
        return "GoogleOrder{sku=" + sku + ", orderId=" + orderId + ", payType=" + payType + ", purchaseToken=" + purchaseToken + "}";
    }
}
