/*
 * Receives the result of one rewarded ad load. On success it puts the ad into the manager's
 * rewarded map under cbName and reports onLoaded; on failure it reports the SDK error code.
 * finalize logs when the listener is garbage collected.
 */
package com.seldalia.unitysdk.Admob;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.unitysdk.Lib.Util;

public class IRewardedVideoAdLoadCallback extends RewardedAdLoadCallback {
    public AdMobManager mAdMobManager;
    public String mCbName;
    public RewardedAd mRewardedAd;

    public IRewardedVideoAdLoadCallback(AdMobManager adMobManager, String cbName, RewardedAd rewardedAd) {
        mAdMobManager = adMobManager;
        mCbName = cbName;
        mRewardedAd = rewardedAd;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log("IRewardedVideoAdLoadCallback finalize " + mCbName);
    }

    /**
     * Returns the mediation adapter class name, or "unknown" while the ad or its response info is
     * null.
     */
    public String mediationName() {
        if (mRewardedAd != null &&
                mRewardedAd.getResponseInfo() != null)
            return mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
        super.onRewardedAdFailedToLoad(errorCode);
        mAdMobManager.onError(mCbName, errorCode);
    }

    @Override
    public void onRewardedAdLoaded() {
        super.onRewardedAdLoaded();
        // For ads loaded by autoLoadRewardedVideoAd, cbName is the random 32-character name, so
        // onLoaded reports that name and the ad joins the pool used by the V4 methods.
        mAdMobManager.putRewardedAdMap(mCbName, mRewardedAd);
        mAdMobManager.onLoaded(mCbName);
        Util.log("RewardedAd load mediation: " + mediationName());
    }
}
