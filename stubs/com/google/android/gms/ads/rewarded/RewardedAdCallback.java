// Stand-in for the Google Mobile Ads class RewardedAdCallback (the real SDK is not served here).
// Receives the events of RewardedAd.show; only onUserEarnedReward must be implemented.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    /** Show error code used when the ad is not loaded (never loaded, or already shown). */
    public static final int ERROR_CODE_NOT_READY = 2;

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem rewardItem);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
