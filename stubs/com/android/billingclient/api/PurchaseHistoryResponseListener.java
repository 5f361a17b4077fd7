// Stand-in for the Play Billing library's PurchaseHistoryResponseListener (the real library is
// not served here). Receives every purchase ever made, consumed ones included.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult,
                                   List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
