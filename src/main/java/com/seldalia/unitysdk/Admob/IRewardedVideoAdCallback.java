/*
 * Tracks one rewarded ad while it is shown and turns its events into manager hooks. isFinished
 * records whether the reward was earned between open and close, and that decides whether a close
 * reports onClosed or ERROR_AD_NOT_FINISH. finalize logs when the listener is garbage collected.
 */
package com.seldalia.unitysdk.Admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.seldalia.unitysdk.Lib.Util;

public class IRewardedVideoAdCallback extends RewardedAdCallback {
    public AdMobManager mAdMobManager;
    public String mCbName;
    /**
     * Starts true and becomes false on open. It returns to true on reward and again after each
     * close, so a fresh open always begins unrewarded.
     */
    public boolean isFinished = true;
    public RewardedAd mRewardedAd;
    public static String name = "rewarded_video";

    public IRewardedVideoAdCallback(AdMobManager adMobManager, String cbName, RewardedAd rewardedAd) {
        mAdMobManager = adMobManager;
        mCbName = cbName;
        mRewardedAd = rewardedAd;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log("IRewardedVideoAdCallback finalize " + mCbName);
    }

    public String mediationName() {
        if (mRewardedAd != null &&
                mRewardedAd.getResponseInfo() != null)
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onRewardedAdClosed() {
        super.onRewardedAdClosed();
        // Closing without a reward reports ERROR_AD_NOT_FINISH. Closing after onUserEarnedReward
        // reports onClosed, which comes after onDisplayed.
        if (!isFinished)
            mAdMobManager.onError(mCbName, AdMobManager.ERROR_AD_NOT_FINISH);
        else
            mAdMobManager.onClosed(mCbName);
        isFinished = true;
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        // A failed show leaves isFinished unchanged and reports the SDK code directly.
        super.onRewardedAdFailedToShow(errorCode);
        mAdMobManager.onError(mCbName, errorCode);
    }

    @Override
    public void onRewardedAdOpened() {
        super.onRewardedAdOpened();
        isFinished = false;
        mAdMobManager.onOpened(mCbName, name, mediationName());
        Util.log("RewardedAd show mediation: " + mediationName());
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        isFinished = true;
        // onDisplayed marks an earned reward, not the moment the ad appears.
        mAdMobManager.onDisplayed(mCbName);
    }
}
