/*
 * Forwards one interstitial's events to the AdMobManager under its cbName. A successful load
 * stores the ad in the manager's interstitial map, which makes it available to
 * showInterstitialAdV3. finalize logs when the listener is garbage collected.
 */
package com.seldalia.unitysdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.seldalia.unitysdk.Lib.Util;

public class IInterstitialAdCallback extends AdListener {
    public AdMobManager mAdMobManager;
    public String mCbName;
    public InterstitialAd mInterstitialAd;
    public static String name = "interstitial";

    public IInterstitialAdCallback(AdMobManager adMobManager, String cbName, InterstitialAd interstitialAd) {
        mAdMobManager = adMobManager;
        mCbName = cbName;
        mInterstitialAd = interstitialAd;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log("IInterstitialAdCallback finalize " + mCbName);
    }

    /**
     * Returns the mediation adapter class name, or "unknown" while the ad or its response info is
     * null.
     */
    public String mediationName() {
        if (mInterstitialAd != null &&
                mInterstitialAd.getResponseInfo() != null)
            return mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onAdClicked() {
        mAdMobManager.onClicked(mCbName);
    }

    /**
     * A close reports onClosed and then onDisplayed, so onDisplayed here means the user got
     * through the ad.
     */
    @Override
    public void onAdClosed() {
        mAdMobManager.onClosed(mCbName);
        mAdMobManager.onDisplayed(mCbName);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mAdMobManager.onError(mCbName, errorCode);
    }

    /**
     * Leaving the app is also reported as a click, so one tap that both clicks and leaves can
     * produce two onClicked calls.
     */
    @Override
    public void onAdLeftApplication() {
        mAdMobManager.onClicked(mCbName);
    }

    @Override
    public void onAdLoaded() {
        // Stores the ad before calling onLoaded, so a show issued from the hook finds it in the
        // map.
        mAdMobManager.putInterstitialAdMap(mCbName, mInterstitialAd);
        mAdMobManager.onLoaded(mCbName);
    }

    @Override
    public void onAdOpened() {
        mAdMobManager.onOpened(mCbName, name, mediationName());
    }
}
