// Stand-in for the Play Billing library's BillingClientStateListener (the real library is not
// served here). Told when the connection to the stand-in store is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
