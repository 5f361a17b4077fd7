package sdk.analytics.tracking.core;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the analytics providers Play68SdkManager starts; a provider is null or disabled until its
 * keys are set.
 */
public class AnalyticsManager {
    public Activity activity;
    public FirebaseAnalytics firebaseAnalytics;
    public AppEventsLogger facebookLogger;
    public String appsFlyerPublicKey;
    public boolean appsFlyerEnabled = false;
    public boolean oneLinkEnabled = false;
    public boolean gameAnalyticsEnabled = false;

    public AnalyticsManager(Activity activity) {
        this.activity = activity;
    }
}
