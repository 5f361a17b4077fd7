// Stand-in for the Play Billing library's BillingResult (the real library is not served here).
// Carries the response code of one billing answer.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
