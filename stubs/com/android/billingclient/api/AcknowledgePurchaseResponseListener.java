// Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener (the real library
// is not served here). Receives the answer to BillingClient.acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
