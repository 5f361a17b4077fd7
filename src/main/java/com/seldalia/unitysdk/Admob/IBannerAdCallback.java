/*
 * Listens to one banner's load and open events and forwards them to the AdMobManager under the
 * cbName given at creation. A successful load is what puts the view into the manager's banner map;
 * close and leave-application events are ignored. finalize logs when the listener is garbage
 * collected.
 */
package com.seldalia.unitysdk.Admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.seldalia.unitysdk.Lib.Util;

public class IBannerAdCallback extends AdListener {
    public AdMobManager mAdMobManager;
    public String mCbName;
    public AdView mBannerAdView;
    public static String name = "banner";
    /**
     * Compared with the second part of the position string in showBannerAdV3.
     */
    public static String POSITION_TOP = "top";
    public static String POSITION_CENTER = "center";

    public IBannerAdCallback(AdMobManager adMobManager, String cbName, AdView bannerAdView) {
        mAdMobManager = adMobManager;
        mCbName = cbName;
        mBannerAdView = bannerAdView;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        Util.log("IBannerAdCallback finalize " + mCbName);
    }

    /**
     * Returns the mediation adapter class name from the ad's response info, or "unknown" while the
     * view or its response info is null.
     */
    public String mediationName() {
        if (mBannerAdView != null &&
                mBannerAdView.getResponseInfo() != null)
            return mBannerAdView.getResponseInfo().getMediationAdapterClassName();
        return "unknown";
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The SDK error code is forwarded unchanged, on the same channel as the manager's own
        // negative codes.
        mAdMobManager.onError(mCbName, errorCode);
    }

    @Override
    public void onAdLoaded() {
        mAdMobManager.putAdViewMap(mCbName, mBannerAdView);
        mAdMobManager.onLoaded(mCbName);
    }

    @Override
    public void onAdOpened() {
        mAdMobManager.onOpened(mCbName, name, mediationName());
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }
}
