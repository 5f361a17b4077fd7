// Stand-in for the Google Mobile Ads class RewardedAdLoadCallback (the real SDK is not served
// here). Receives the result of RewardedAd.loadAd; both methods are empty.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
