/*
 * Wraps the Google Play Billing client for a caller. The constructor builds the client on the UI
 * thread and connects it; the other methods are thin pass-throughs for querying products,
 * launching a purchase, acknowledging, consuming and reading owned purchases or history. Purchase
 * results come back through onPurchasesUpdated, which turns purchased items into a JSON array and
 * hands it to the PurchaseUpdatedCallback stored by the latest initiatePurchaseFlow. Most methods
 * dereference mBillingClient directly, so they need the client built and connected first, which
 * isReady reports.
 */
package com.seldalia.unitysdk.Manager;

import android.app.Activity;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {
    public Activity mActivity;
    /**
     * Assigned only inside the UI-thread runnable, so it is null until that runnable has run;
     * destroy sets it back to null.
     */
    public BillingClient mBillingClient = null;
    /**
     * Replaced on every initiatePurchaseFlow call; purchase updates go to whichever callback was
     * stored last and are dropped while it is null.
     */
    public PurchaseUpdatedCallback mPurchaseUpdated;

    public BillingManager(Activity mActivity) {
        this.mActivity = mActivity;
        initiateBillingClient();
    }

    private void initiateBillingClient() {
        // Activity.runOnUiThread runs the block at once when already on the UI thread and
        // otherwise posts it, so a caller off that thread can see mBillingClient still null right
        // after construction.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient = BillingClient.newBuilder(mActivity)
                        .enablePendingPurchases()
                        .setListener(BillingManager.this)
                        .build();
                startConnection();
            }
        });
    }

    public void startConnection() {
        // Billing client tries to connect to Google Play
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both setup completion and a later disconnect feed the same int-based handler,
                // with a disconnect reported as SERVICE_DISCONNECTED.
                BillingManager.this.onBillingSetupFinished(billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingManager.this.onBillingSetupFinished(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        });
    }

    public void onBillingSetupFinished(int responseCode) {
        throw new RuntimeException("Stub!");
    }

    public void destroy() {
        // Only a ready client is ended and cleared; a client that exists but is not ready is left
        // in place.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public Boolean isReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Acknowledgment needs only the purchase token; its outcome reaches the given listener.
     */
    public void acknowledgePurchase(Purchase playcafePurchase, AcknowledgePurchaseResponseListener listener) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(playcafePurchase.getPurchaseToken())
                        .build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    public void getSkuDetailsAsync(List<String> itemList, String productType, SkuDetailsResponseListener listener) {
        // A null or empty list returns without calling the listener, so the caller gets no
        // response at all.
        if (itemList == null || itemList.isEmpty()) { return; }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itemList).setType(productType);
        mBillingClient.querySkuDetailsAsync(params.build(), listener);
    }

    public void initiatePurchaseFlow(SkuDetails billingSkuDetails, PurchaseUpdatedCallback purchaseUpdated) {
        // Stored before launching so the asynchronous result in onPurchasesUpdated can find it.
        mPurchaseUpdated = purchaseUpdated;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(billingSkuDetails).build();
        mBillingClient.launchBillingFlow(mActivity, flowParams);
    }

    public List<Purchase> queryPurchases(String productType) {
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(productType);
        return purchasesResult.getPurchasesList();
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        mBillingClient.queryPurchaseHistoryAsync(productType, listener);
    }

    /**
     * purchaseID is used as the purchase token; consuming it lets the same product be bought
     * again.
     */
    public void handlePurchase(String purchaseID, final ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseID).build();
        mBillingClient.consumeAsync(params, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult responseData, @Nullable List<Purchase> purchases) {
        // Read once so the whole report goes to one callback even if initiatePurchaseFlow replaces
        // the field meanwhile.
        PurchaseUpdatedCallback callback = mPurchaseUpdated;
        if (callback == null) { return; }
        int responseCode = responseData.getResponseCode();
        JSONArray purchaseArray = new JSONArray();
        // On any non-OK code or a null list the array stays empty, yet billingCallbackList still
        // receives the code, e.g. a cancel arrives as USER_CANCELED with [].
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            try {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("productID", purchase.getSku());
                    long purchaseTime = purchase.getPurchaseTime();
                    // Example: 1600000000000 ms becomes 1600000000 s; zero or negative values pass
                    // through unchanged.
                    if (purchaseTime > 0L) {
                        // milliseconds to seconds
                        purchaseTime /= 1000L;
                    }
                    item.put("purchaseTime", purchaseTime);
                    item.put("purchaseToken", purchase.getPurchaseToken());
                    // Signature, then the separator from getBillSP, then the purchase JSON in
                    // Base64 without line breaks, so the receiver can split the string at the
                    // separator.
                    item.put("signedRequest", purchase.getSignature() + callback.getBillSP()
                            + Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP));
                    item.put("paymentID", purchase.getOrderId());
                    item.put("isConsumed", false);
                    item.put("developerPayload", callback.getDeveloperPayload());
                    purchaseArray.put(item);
                    // Called per purchased item after its JSON entry is added.
                    callback.onIabPurchaseFinished(purchase);
                }
            } catch (Exception e) {
                // An exception ends the loop early; entries already added are still reported below
                // with the response code.
                e.printStackTrace();
            }
        }
        callback.billingCallbackList(responseCode, purchaseArray);
    }

    public interface PurchaseUpdatedCallback {
        String getBillSP();

        String getDeveloperPayload();

        void onIabPurchaseFinished(Purchase purchase);

        void billingCallbackList(int responseCode, JSONArray purchases);
    }

}
