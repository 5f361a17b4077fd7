// Stand-in for the Play Billing library's SkuDetails (the real library is not served here).
// Details of one product in the stand-in store: title and description are the id, and every
// product has the same price, $0.99.
package com.android.billingclient.api;

public class SkuDetails {
    private static final String PRICE = "$0.99";
    private static final long PRICE_AMOUNT_MICROS = 990000L;
    private static final String PRICE_CURRENCY_CODE = "USD";

    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return sku;
    }

    public String getPrice() {
        return PRICE;
    }

    public long getPriceAmountMicros() {
        return PRICE_AMOUNT_MICROS;
    }

    public String getPriceCurrencyCode() {
        return PRICE_CURRENCY_CODE;
    }

    public String getIconUrl() {
        return "";
    }
}
