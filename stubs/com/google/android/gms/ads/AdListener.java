// Stand-in for the Google Mobile Ads class AdListener (the real SDK is not served here).
// Receives ad events from AdView and InterstitialAd; every method is empty so callers override
// only what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
