// Stand-in for the Play Billing library's PurchaseHistoryRecord (the real library is not served
// here). A history entry built from the data of a purchase made in the stand-in store.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String signature;
    private final String originalJson;
    private final String developerPayload;

    PurchaseHistoryRecord(Purchase purchase) {
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.purchaseToken = purchase.getPurchaseToken();
        this.signature = purchase.getSignature();
        this.originalJson = purchase.getOriginalJson();
        this.developerPayload = purchase.getDeveloperPayload();
    }

    public String getSku() {
        return sku;
    }

    /** Time of purchase in milliseconds since the epoch. */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
