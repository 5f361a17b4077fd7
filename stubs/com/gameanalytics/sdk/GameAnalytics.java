// Stand-in for the GameAnalytics SDK's GameAnalytics (not served): logs each call under tag
// "GameAnalytics"; nothing is sent anywhere.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public final class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    private GameAnalytics() {
    }

    public static void setEnabledInfoLog(boolean enabled) {
        Log.i(TAG, "info log " + enabled);
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        Log.i(TAG, "verbose log " + enabled);
    }

    /**
     * Activity and secret key are ignored here; the real SDK keeps the secret to authenticate the
     * events it sends.
     */
    public static void initializeWithGameKey(Activity activity, String gameKey, String gameSecret) {
        Log.i(TAG, "initialize " + gameKey);
    }

    public static void addDesignEventWithEventId(String eventId) {
        Log.i(TAG, "design event " + eventId);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        Log.i(TAG, "design event " + eventId + " " + value);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType,
            String itemId, String cartType, String receipt, String store, String signature) {
        Log.i(TAG, "business event " + currency + " " + amount + " " + itemType + " " + itemId
                + " " + cartType + " " + store + " receipt=" + receipt + " signature=" + signature);
    }
}
