// Stand-in for the Google Mobile Ads mediation test suite class MediationTestSuite (the real
// library is not served here). launch opens the test suite screen by starting an activity for
// ACTION_LAUNCH, passing the test device ids in force as an extra, and logs those ids.
package com.google.android.ads.mediationtestsuite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public final class MediationTestSuite {
    /** Intent action of the test suite screen. */
    public static final String ACTION_LAUNCH = "com.google.android.ads.mediationtestsuite.LAUNCH";
    /** Intent extra: ArrayList&lt;String&gt; of the test device ids in force. */
    public static final String EXTRA_TEST_DEVICE_IDS = "test_device_ids";

    private static final String TAG = "MediationTestSuite";

    private static volatile AdRequest adRequest;

    private MediationTestSuite() {
    }

    public static void setAdRequest(AdRequest request) {
        adRequest = request;
    }

    public static void launch(Context context) {
        ArrayList<String> testDeviceIds =
                new ArrayList<>(MobileAds.getRequestConfiguration().getTestDeviceIds());
        Log.i(TAG, "Launching test suite with test device ids " + testDeviceIds
                + (adRequest != null ? " and a custom ad request" : ""));
        Intent intent = new Intent(ACTION_LAUNCH);
        intent.putStringArrayListExtra(EXTRA_TEST_DEVICE_IDS, testDeviceIds);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity handles " + ACTION_LAUNCH, e);
        }
    }
}
