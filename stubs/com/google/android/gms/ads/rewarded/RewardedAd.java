// Stand-in for the Google Mobile Ads class RewardedAd (the real SDK is not served here).
// loadAd reports to the load callback later on the main looper; show() reports opened, reward
// earned and closed, once per load, or a show failure if the ad is not loaded.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

public final class RewardedAd {
    private static final String TAG = "Ads";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private ResponseInfo responseInfo;
    private volatile boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty ad unit id loads without network access; the real SDK fetches an
                // ad and can fail for other reasons such as no fill.
                if (!valid) {
                    if (callback != null) {
                        callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
                loaded = true;
                if (callback != null) {
                    callback.onRewardedAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            Log.w(TAG, "Rewarded ad not shown: not loaded (" + adUnitId + ")");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
                    }
                }
            });
            return;
        }
        loaded = false;
        Log.i(TAG, "Showing rewarded ad " + adUnitId);
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The reward is fixed here; the real SDK gives the type and amount configured for
                // the ad unit.
                callback.onUserEarnedReward(new RewardItem("coins", 1));
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdClosed();
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
