// Stand-in for the Play Billing library's SkuDetailsResponseListener (the real library is not
// served here). Receives the details of the products the stand-in store knows.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
