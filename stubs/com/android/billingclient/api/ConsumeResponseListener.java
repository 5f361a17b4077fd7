// Stand-in for the Play Billing library's ConsumeResponseListener (the real library is not
// served here). Receives the answer to BillingClient.consumeAsync with the token asked for.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
