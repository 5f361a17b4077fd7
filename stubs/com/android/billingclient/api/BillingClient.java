// Stand-in for the Play Billing library's BillingClient (the real library is not served here).
// A plain billing service: one process-wide store shared by every client, standing for the Play
// Store. Every asynchronous answer is posted to the main looper, never delivered inside the call.
// Purchase flows are cancelled by the user unless a test has called setNextPurchasePaid().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // A valid Play product id: lower-case letters, digits, '_' and '.', starting with a letter or
    // digit. Other ids are unknown to the store.
    private static final Pattern PRODUCT_ID = Pattern.compile("^[a-z0-9][a-z0-9_.]*$");
    private static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    // The store: shared by every client in the process, guarded by STORE.
    private static final Object STORE = new Object();
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final List<Purchase> HISTORY = new ArrayList<>();
    private static boolean nextPurchasePaid = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, while the real builder keeps it to bind to the Play
     * Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: makes the next purchase flow (and only that one) succeed and create a purchase.
     * Only a test's own call may use this; nothing else in the stand-in or the project makes a
     * purchase paid.
     */
    public static void setNextPurchasePaid() {
        synchronized (STORE) {
            nextPurchasePaid = true;
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Ready is set here before the setup answer is even posted; the real client reports ready
        // only once its service connection is made.
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final String token = params.getPurchaseToken();
        post(new Runnable() {
            @Override
            public void run() {
                boolean owned;
                synchronized (STORE) {
                    owned = token != null && OWNED.containsKey(token);
                }
                listener.onAcknowledgePurchaseResponse(new BillingResult(
                        owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (sku != null && PRODUCT_ID.matcher(sku).matches()) {
                details.add(new SkuDetails(sku, params.getType()));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * No purchase screen is shown and OK is always returned in this stub. The outcome comes only
     * from setNextPurchasePaid, which the real library does not have.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails skuDetails = params.getSkuDetails();
        final boolean paid;
        synchronized (STORE) {
            paid = nextPurchasePaid;
            nextPurchasePaid = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    notifyPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                Purchase purchase = createPurchase(skuDetails.getSku());
                synchronized (STORE) {
                    OWNED.put(purchase.getPurchaseToken(), purchase);
                    HISTORY.add(purchase);
                }
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                notifyPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * skuType is ignored in this stub, so every owned purchase is returned whatever type is asked
     * for; the history query below ignores it too.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (STORE) {
            return new Purchase.PurchasesResult(new ArrayList<>(OWNED.values()));
        }
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<PurchaseHistoryRecord> records = new ArrayList<>();
                synchronized (STORE) {
                    for (Purchase purchase : HISTORY) {
                        records.add(new PurchaseHistoryRecord(purchase));
                    }
                }
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        post(new Runnable() {
            @Override
            public void run() {
                boolean consumed;
                synchronized (STORE) {
                    consumed = token != null && OWNED.remove(token) != null;
                }
                listener.onConsumeResponse(new BillingResult(
                        consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
            }
        });
    }

    private void notifyPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static Purchase createPurchase(String sku) {
        String orderId = "GPA." + randomString("0123456789", 20);
        String purchaseToken = randomString(TOKEN_CHARS, 32);
        long purchaseTime = System.currentTimeMillis();
        int purchaseState = Purchase.PurchaseState.PURCHASED;
        String originalJson;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseToken", purchaseToken);
            json.put("purchaseState", purchaseState);
            originalJson = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // This is a SHA-256 digest, not the RSA signature the real store makes, so it will not
        // verify against the app's public key.
        String signature = Base64.encodeToString(sha256(originalJson), Base64.NO_WRAP);
        return new Purchase(orderId, sku, purchaseTime, purchaseToken, purchaseState, "",
                originalJson, signature);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * This has no effect in this stub, while the real builder turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
