/*
 * Holds one store product's details as a value object, set once by the constructor and read
 * through getters. It is Serializable, so items can travel inside a Bundle.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * One product's details as the store gives them. type is "inapp" or "subs"; priceAmountMicros is
 * the price in millionths of the currency unit.
 */
public class SkuItem implements Serializable {
    private final String type;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final String currency;
    /**
     * For example, 0.99 in the currency is stored as 990000. Dividing by 1,000,000 gives the
     * amount.
     */
    private final long priceAmountMicros;
    private final String sdkConvertSymbol;

    /**
     * All parameters but one are Strings, so swapping two of them still compiles. Keep type first,
     * then sku.
     */
    public SkuItem(String type, String sku, String title, String description, String price,
                   String currency, long priceAmountMicros, String sdkConvertSymbol) {
        this.type = type;
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.priceAmountMicros = priceAmountMicros;
        this.sdkConvertSymbol = sdkConvertSymbol;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getSdkConvertSymbol() {
        return sdkConvertSymbol;
    }
}
