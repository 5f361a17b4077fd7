/*
 * Drives MainActivity's Unity-facing billing calls (setup, catalog, purchase, owned purchases,
 * consume and history) and checks the JSON each one sends back to the Unity object. The billing
 * client posts its answers to the main looper, so every check goes through one(), which idles the
 * looper before reading the replies logged under a method name. A purchase succeeds only after
 * BillingClient.setNextPurchasePaid(), which buy() calls right before each purchase; without it
 * the flow ends as a user cancel. Most tests call ready() first, because a purchase made before
 * setup is answered with code -1.
 */
package com.seldalia.unitysdk;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seldalia.unitysdk.Manager.BillingManager;
import com.seldalia.unitysdk.Manager.Play68SdkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends PluginTestBase {

    /**
     * Idles first so that answers the billing client posted are sent before reading. replies()
     * returns every reply logged so far under the name, so a second reply under the same name
     * would make the count two and fail.
     */
    private JSONObject one(String method) throws Exception {
        idle();
        List<JSONObject> replies = replies(method);
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    private void ready() throws Exception {
        // A bare method name is expected to reach the object Obj that PluginTestBase sets, while
        // StartTest passes the Obj#OnReady form.
        activity.onReady("Ready", "r");
        assertEquals(0, one("Ready").getInt("code"));
    }

    private JSONObject buy(String sku) throws Exception {
        BillingClient.setNextPurchasePaid();
        // Each product gets its own reply name, Buy plus the id, so several buys in one test each
        // keep exactly one reply for one() to find; dp is the developer payload that tests later
        // read back from the entry.
        activity.purchaseAsync("Buy" + sku, "dp", sku);
        JSONObject reply = one("Buy" + sku);
        assertEquals(0, reply.getInt("code"));
        JSONArray data = reply.getJSONArray("data");
        assertEquals(1, data.length());
        return data.getJSONObject(0);
    }

    /**
     * Keys by token because the billing store is static and shared, so other purchases may be
     * listed as well; a repeated token would overwrite the earlier key.
     */
    private static Map<String, String> skuByToken(JSONArray data) throws Exception {
        Map<String, String> skus = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            skus.put(data.getJSONObject(i).getString("purchaseToken"), data.getJSONObject(i).getString("productID"));
        }
        return skus;
    }

    /**
     * True if any GameAnalytics log line starts with business event and contains text anywhere, so
     * a caller can match just part of the event, such as the product id.
     */
    private static boolean businessEvent(String text) {
        for (String message : logs("GameAnalytics")) {
            if (message.startsWith("business event") && message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onReadyAnswersSetupCodeAndAtOnceWhenConnected() throws Exception {
        ready();
        // Kept so the test can prove that the second onReady reuses the connected manager instead
        // of building a new one.
        BillingManager connected = activity.mPlay68SdkManager.mBillingManager;
        activity.onReady("Again", "a");
        // Read before any idle: once billing is connected, the reply is expected inside the call
        // itself rather than posted, and one() then checks that no second reply followed.
        assertEquals(0, replies("Again").get(0).getInt("code"));
        JSONObject again = one("Again");
        assertEquals("a", again.getString("payload"));
        assertEquals(0, again.getJSONObject("data").length());
        assertSame(connected, activity.mPlay68SdkManager.mBillingManager);
        // The second call's callback data must still be found when its answer is sent.
        assertFalse(logs("POTATO_PLAY_LOG").toString().contains("BillingCallback callbackData null"));
    }

    @Test
    public void catalogAnswersOneEntryPerProduct() throws Exception {
        ready();
        // Products go in as one comma-separated string, and the entries are expected in the same
        // order.
        activity.getCatalogAsync("Catalog", "c", "gem.small,gem.large");
        JSONObject reply = one("Catalog");
        assertEquals(0, reply.getInt("code"));
        JSONArray data = reply.getJSONArray("data");
        assertEquals(2, data.length());
        String[] skus = {"gem.small", "gem.large"};
        for (int i = 0; i < 2; i++) {
            JSONObject entry = data.getJSONObject(i);
            // The catalog call is expected to cache each SkuDetails by id, and every field of an
            // entry is copied from it; imageURI comes from getIconUrl.
            SkuDetails details = activity.mPlay68SdkManager.mSkuDetailsMap.get(skus[i]);
            assertEquals(skus[i], entry.getString("productID"));
            assertEquals(details.getTitle(), entry.getString("title"));
            assertEquals(details.getDescription(), entry.getString("description"));
            assertEquals(details.getIconUrl(), entry.getString("imageURI"));
            assertEquals(details.getPrice(), entry.getString("price"));
            assertEquals(details.getPriceCurrencyCode(), entry.getString("priceCurrencyCode"));
        }
    }

    @Test
    public void unpaidPurchaseAnswersStoreCodeWithEmptyData() throws Exception {
        ready();
        // setNextPurchasePaid is not called, so the billing client reports USER_CANCELED (1) and
        // the reply carries that store code with an empty data array.
        activity.purchaseAsync("Buy", "p", "gem.unpaid");
        JSONObject reply = one("Buy");
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, reply.getInt("code"));
        assertEquals("p", reply.getString("payload"));
        assertEquals(0, reply.getJSONArray("data").length());
    }

    @Test
    public void paidPurchaseAnswersItsEntryAndReachesAnalytics() throws Exception {
        ready();
        Play68SdkManager m = activity.mPlay68SdkManager;
        // Business events are only expected while this flag is on.
        m.mAnalyticsManager.gameAnalyticsEnabled = true;
        JSONObject entry = buy("gem.paid");
        String token = entry.getString("purchaseToken");
        Purchase purchase = null;
        // The store is shared, so the matching purchase is found by its token rather than by its
        // position.
        for (Purchase p : m.mBillingManager.queryPurchases("inapp")) {
            if (p.getPurchaseToken().equals(token)) {
                purchase = p;
            }
        }
        assertEquals("gem.paid", entry.getString("productID"));
        // purchaseTime is sent in whole seconds: a purchase at 12345 ms gives 12.
        assertEquals(purchase.getPurchaseTime() / 1000, entry.getLong("purchaseTime"));
        // signedRequest joins the signature, the --GP-- marker and the original JSON in unwrapped
        // Base64.
        assertEquals(purchase.getSignature() + "--GP--" + Base64.encodeToString(
                purchase.getOriginalJson().getBytes(), Base64.NO_WRAP), entry.getString("signedRequest"));
        assertEquals(purchase.getOrderId(), entry.getString("paymentID"));
        assertFalse(entry.getBoolean("isConsumed"));
        assertEquals("dp", entry.getString("developerPayload"));
        assertTrue(businessEvent("gem.paid cart google_play receipt=" + purchase.getOriginalJson()));
    }

    @Test
    public void analyticsQueriesInappDetailsWhenNotCached() throws Exception {
        final List<String> types = new ArrayList<>();
        Play68SdkManager m = activity.mPlay68SdkManager;
        m.mAnalyticsManager.gameAnalyticsEnabled = true;
        // Ignores its own setup answer and records the type of every details query before passing
        // it on to the real lookup.
        m.mBillingManager = new BillingManager(activity) {
            @Override
            public void onBillingSetupFinished(int responseCode) {
            }

            @Override
            public void getSkuDetailsAsync(List<String> skus, String type, SkuDetailsResponseListener l) {
                types.add(type);
                super.getSkuDetailsAsync(skus, type, l);
            }
        };
        idle();
        BillingClient.setNextPurchasePaid();
        activity.purchaseAsync("Buy", "p", "gem.fresh");
        // Runs only the first posted task, expected to be the details answer for the purchase. The
        // cache is then cleared before the purchase update arrives, so analytics finds no details
        // and has to query again, which gives two inapp queries.
        shadowOf(Looper.getMainLooper()).runOneTask();
        m.mSkuDetailsMap.clear();
        assertEquals(0, one("Buy").getInt("code"));
        assertEquals(List.of("inapp", "inapp"), types);
        assertTrue(businessEvent("gem.fresh cart"));
    }

    @Test
    public void purchaseBeforeOnReadyOrOfUnknownProductFails() throws Exception {
        activity.purchaseAsync("Early", "e", "gem.early");
        // No connection exists yet, so the call answers -1.
        assertEquals(-1, one("Early").getInt("code"));
        ready();
        // Spaces and capitals fail the billing client's product-id pattern, so no details come
        // back and the call answers -3 with an empty data object.
        activity.purchaseAsync("Unknown", "u", "Not A Product");
        JSONObject reply = one("Unknown");
        assertEquals(-3, reply.getInt("code"));
        assertEquals(0, reply.getJSONObject("data").length());
    }

    @Test
    public void purchasesListEachOwnedPurchase() throws Exception {
        ready();
        // A cancelled purchase comes first and must leave nothing owned.
        activity.purchaseAsync("Unpaid", "p", "gem.owned.none");
        one("Unpaid");
        String a = buy("gem.owned.a").getString("purchaseToken");
        String b = buy("gem.owned.b").getString("purchaseToken");
        activity.getPurchasesAsync("Owned", "o");
        JSONObject reply = one("Owned");
        assertEquals(0, reply.getInt("code"));
        Map<String, String> owned = skuByToken(reply.getJSONArray("data"));
        assertEquals("gem.owned.a", owned.get(a));
        assertEquals("gem.owned.b", owned.get(b));
        assertFalse(owned.containsValue("gem.owned.none"));
    }

    @Test
    public void consumeEndsOwnershipAndUnknownTokenIsNotOwned() throws Exception {
        ready();
        String token = buy("gem.consume").getString("purchaseToken");
        activity.consumePurchaseAsync("Consume", "c", token);
        JSONObject reply = one("Consume");
        assertEquals(0, reply.getInt("code"));
        // Consume answers with the consumed token in data.
        assertEquals(token, reply.getJSONObject("data").getString("purchaseToken"));
        activity.getPurchasesAsync("Owned", "o");
        assertFalse(skuByToken(one("Owned").getJSONArray("data")).containsKey(token));
        // A second consume of the same token finds it already removed from the store, so it
        // answers ITEM_NOT_OWNED (8).
        activity.consumePurchaseAsync("Again", "a", token);
        assertEquals(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, one("Again").getInt("code"));
    }

    @Test
    public void historyListsEachPurchase() throws Exception {
        ready();
        String a = buy("gem.history.a").getString("purchaseToken");
        String b = buy("gem.history.b").getString("purchaseToken");
        Play68SdkManager m = activity.mPlay68SdkManager;
        // No activity-level history call is used here: the callback data is registered directly
        // and the returned key is passed on, with Obj#History naming the object and the method in
        // one string.
        m.getPurchasesHistoryAsync(m.putCallbackDataMap(null, "Obj#History", "h"));
        JSONObject reply = one("History");
        assertEquals(0, reply.getInt("code"));
        assertEquals("h", reply.getString("payload"));
        Map<String, String> history = skuByToken(reply.getJSONArray("data"));
        assertEquals("gem.history.a", history.get(a));
        assertEquals("gem.history.b", history.get(b));
    }

    @Test
    public void afterOnDestroyBillingCallsAnswerMinusOne() throws Exception {
        ready();
        // After destroy, every billing call below, including the manager-level history call, is
        // expected to answer -1.
        controller.pause().stop().destroy();
        activity.purchaseAsync("Buy", "p", "gem.destroyed");
        activity.getCatalogAsync("Catalog", "p", "gem.destroyed");
        activity.getPurchasesAsync("Owned", "p");
        activity.consumePurchaseAsync("Consume", "p", "t");
        Play68SdkManager m = activity.mPlay68SdkManager;
        m.getPurchasesHistoryAsync(m.putCallbackDataMap(null, "History", "p"));
        for (String method : new String[] {"Buy", "Catalog", "Owned", "Consume", "History"}) {
            // The method name is the failure message, so a failing case names itself.
            assertEquals(method, -1, one(method).getInt("code"));
        }
    }
}
