/*
 * Wraps the Google Mobile Ads SDK for banners, interstitials and rewarded ads, each keyed by a
 * caller-chosen cbName. The load methods check the name, the unit id and the AdMaxNum cap, then
 * create the ad with a listener from this package. Only when the SDK reports a successful load
 * does that listener put the ad into the matching map, so the maps hold ready ads and the caps
 * count only loaded ones. The show methods look up the name, show the ad and drop it from the map,
 * and report results through the onX hooks. The constructor must run first because it initializes
 * the SDK and builds the shared request. Rewarded ads can also be pooled in the background by
 * autoLoadRewardedVideoAd and served by the V4 methods under any name.
 */
package com.seldalia.unitysdk.Admob;

import a.a.a.b.b;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.seldalia.unitysdk.Lib.Util;
import com.seldalia.unitysdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AdMobManager {
    public Activity mActivity;
    public String testDeviceId;
    /**
     * The three maps hold loaded ads keyed by cbName. The listener classes add entries, and the
     * show or close methods remove them; a repeated name replaces the earlier ad.
     */
    public Map<String, InterstitialAd> mInterstitialAdMap = new HashMap<>();
    public Map<String, RewardedAd> mRewardedAdMap = new HashMap<>();
    public Map<String, AdView> mAdViewMap = new HashMap<>();
    /**
     * Holds the last lookup made by showInterstitialAdV3, which is null when that name was
     * missing; mRewardedAd plays the same role for showRewardedVideoAdV3.
     */
    public InterstitialAd mInterstitialAd;
    public RewardedAd mRewardedAd;
    public AdMaxNum mAdMaxNum;
    /**
     * Built once in loadBuild and reused for every banner and interstitial load; rewarded loads
     * build a fresh request in createAndLoadRewardAd.
     */
    public AdRequest mAdRequestBuild;
    // ------ InterstitialAd RewardedAd
    private void createAndLoadRewardAd(String cbName, String admobUnitId) {
        // The ad enters mRewardedAdMap only when IRewardedVideoAdLoadCallback reports success, so
        // a failed load leaves no entry and only reaches onError.
        RewardedAd rewardedAd = new RewardedAd(mActivity, admobUnitId);
        rewardedAd.loadAd(new AdRequest.Builder().build(), new IRewardedVideoAdLoadCallback(this, cbName, rewardedAd));
    }

    /**
     * Keeps the rewarded pool topped up: it loads one more ad under a random 32-character name
     * while the pool is below the cap, then reschedules itself with a delay that grows with the
     * pool size.
     */
    public void autoLoadRewardedVideoAd(final String unitID) {
        int count = mRewardedAdMap.size();
        Util.log("autoLoadRewardedVideoAd size: " + count);
        if (count < mAdMaxNum.getRewardedAdMaxNum())
            createAndLoadRewardAd(Util.randString(32), unitID);
        count++;
        count = count * 5;
        // Delay is (5(n+1) + random 0..5(n+1)) seconds for pool size n. An empty pool waits 5 to
        // 10 seconds; a pool of 3 waits 20 to 40 seconds.
        int nextAutoLoadDelay = (count + new Random().nextInt(count + 1)) * 1000;
        Util.log("autoLoadRewardedVideoAd delay: " + nextAutoLoadDelay);
        //自动加载下一个广告
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLoadRewardedVideoAd(unitID);
            }
        }, nextAutoLoadDelay);
    }

    /**
     * Unlike hideBannerAdV3, this removes the map entry and destroys the view, so the name must be
     * loaded again before it can be shown.
     */
    public void closeBannerAdV3(String cbName) {
        AdView adView = mAdViewMap.get(cbName);
        if (adView == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        removeAdViewMap(cbName);

        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        adView.removeAllViews();
        adView.destroy();
        onClosed(cbName);
    }

    /**
     * Makes the given id the only test device in the global request configuration, then opens the
     * mediation test suite. The work is posted to the UI thread, so the method returns before it
     * happens.
     */
    public void forceLoadTestSuite(final String testDeviceId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                putTestDeviceId(testDeviceId);
                MediationTestSuite.setAdRequest(new AdRequest.Builder().build());
                MediationTestSuite.launch(mActivity);
            }
        });
    }

    public int getRewardedVideoAdNum() {
        return mRewardedAdMap.size();
    }

    /**
     * Detaches the banner but keeps it in mAdViewMap, so showBannerAdV3 can reattach the same
     * view. It reports ERROR_AD_NOT_SHOW when the view was not on screen.
     */
    public void hideBannerAdV3(String cbName) {
        AdView adView = mAdViewMap.get(cbName);
        if (adView == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            onClosed(cbName);
        } else
            onError(cbName, ERROR_AD_NOT_SHOW);
    }

    /**
     * Starts SDK initialization asynchronously and builds the shared request at once, without
     * waiting for it. The completion callback only logs each adapter's description and latency.
     */
    private void loadBuild() {
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null) {
                        Util.log("Admob: " + String.format(Locale.ENGLISH,
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }
                }
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        // The test device id goes into the global MobileAds configuration, not into this builder,
        // so it applies to every later request, including the rewarded requests built elsewhere.
        if (!TextUtils.isEmpty(testDeviceId))
            putTestDeviceId(testDeviceId);
        mAdRequestBuild = builder.build();
    }

    public void loadBannerAdV3(String cbName, String admobUnitId) {
        // An empty cbName is only logged, because there is no name to report an error under; the
        // other failures in these loaders go to onError.
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadBannerAdV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(admobUnitId)) {
            Util.error("loadBannerAdV3 require placementId");
            onError(cbName, ERROR_AD_ID_EMPTY);
            return;
        }
        // Counts only banners already loaded into the map; loads still in flight are not included
        // in the size.
        if (mAdViewMap.size() >= mAdMaxNum.getAdViewMaxNum()) {
            onError(cbName, ERROR_LIMIT);
            return;
        }
        AdView adView = new AdView(mActivity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(admobUnitId);
        // The listener stores the view in mAdViewMap on success; the banner reaches the screen
        // only through showBannerAdV3.
        adView.setAdListener(new IBannerAdCallback(this, cbName, adView));
        adView.loadAd(mAdRequestBuild);
    }

    public void loadInterstitialAdV3(String cbName, String admobUnitId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadInterstitialAdV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(admobUnitId)) {
            Util.error("loadInterstitialAdV3 require placementId");
            onError(cbName, ERROR_AD_ID_EMPTY);
            return;
        }
        if (mInterstitialAdMap.size() >= mAdMaxNum.getInterstitialAdMaxNum()) {
            onError(cbName, ERROR_LIMIT);
            return;
        }
        InterstitialAd interstitialAd = new InterstitialAd(mActivity);
        interstitialAd.setAdUnitId(admobUnitId);
        interstitialAd.loadAd(mAdRequestBuild);
        interstitialAd.setAdListener(new IInterstitialAdCallback(this, cbName, interstitialAd));
    }

    /**
     * Applies the same name, unit id and cap checks as the banner and interstitial loaders, then
     * loads one rewarded ad under cbName.
     */
    public void loadRewardedVideoAdV3(String cbName, String admobUnitId) {
        if (TextUtils.isEmpty(cbName)) {
            Util.error("loadRewardedVideoAdV3 cbName empty");
            return;
        }
        if (TextUtils.isEmpty(admobUnitId)) {
            Util.error("loadRewardedVideoAdV3 require placementId");
            onError(cbName, ERROR_AD_ID_EMPTY);
            return;
        }
        if (mRewardedAdMap.size() >= mAdMaxNum.getRewardedAdMaxNum()) {
            onError(cbName, ERROR_LIMIT);
            return;
        }
        createAndLoadRewardAd(cbName, admobUnitId);
    }

    /**
     * Reports onLoaded at once if the background pool holds any ad. Otherwise it reports
     * ERROR_LOADING after 5 seconds without checking the pool again, even if ads loaded in the
     * meantime.
     */
    public void loadRewardedVideoAdV4(final String cbName) {
        if (mRewardedAdMap.size() > 0)
            onLoaded(cbName);
        else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onError(cbName, ERROR_LOADING);
                }
            }, 5000);
    }

    public void onBackPressed() {
        if (b.a_4)
            Log.i("CBTrace", "Chartboost.onBackPressed");
    }

    /**
     * This hook and the other event hooks down to onOpened are empty in this class, so the
     * listeners' events go nowhere unless a subclass overrides them.
     */
    public void onClicked(String cbName) {

    }

    public void onClosed(String cbName) {

    }

    public void onDestroy() {

    }

    public void onDisplayed(String cbName) {

    }


    /**
     * Receives this class's negative codes and also SDK error codes, which the listener classes
     * pass through unchanged.
     */
    public void onError(String cbName, int errorCode) {

    }

    public void onLoaded(String cbName) {

    }

    public void onOpened(String cbName) {

    }

    /**
     * The listener classes call this form when an ad opens, passing the format name and the
     * mediation adapter class name.
     */
    public void onOpened(String cbName, String adType, String mediation) {

    }

    /**
     * onPause and onResume only forward the activity lifecycle to IronSource.
     */
    public void onPause() {
        IronSource.onPause(mActivity);
    }


    public void onResume() {
        IronSource.onResume(mActivity);
    }

    /**
     * These put methods ignore an empty name or a null ad; an existing entry under the same name
     * is replaced.
     */
    public void putAdViewMap(String cbName, AdView adView) {
        if (!TextUtils.isEmpty(cbName) && null != adView) {
            mAdViewMap.put(cbName, adView);
        }
    }

    public void putInterstitialAdMap(String cbName, InterstitialAd adView) {
        if (!TextUtils.isEmpty(cbName) && null != adView) {
            mInterstitialAdMap.put(cbName, adView);
        }
    }


    /**
     * Replaces the global test device list with a list holding only this id.
     */
    private void putTestDeviceId(String testDeviceId) {
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add(testDeviceId);
        RequestConfiguration configuration = new RequestConfiguration
                .Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public void putRewardedAdMap(String cbName, RewardedAd rewardedAd) {
        if (!TextUtils.isEmpty(cbName) && null != rewardedAd) {
            mRewardedAdMap.put(cbName, rewardedAd);
        }
    }

    public void removeAdViewMap(String cbName) {
        if (!TextUtils.isEmpty(cbName)) {
            mAdViewMap.remove(cbName);
        }
    }

    public void removeInterstitialAdMap(String cbName) {
        if (!TextUtils.isEmpty(cbName)) {
            mInterstitialAdMap.remove(cbName);
        }
    }

    public void removeRewardedAdMap(String cbName) {
        if (!TextUtils.isEmpty(cbName)) {
            mRewardedAdMap.remove(cbName);
        }
    }
    // ------ InterstitialAd RewardedAd

    // ------ AdView
    public void showBannerAdV3(String cbName, String position) {
        // The position string is split on the separator held in R.string.string_split_char. The
        // first part is ignored, and the second chooses top or center, with anything else meaning
        // bottom. The third part is a margin in pixels: a positive value sets topMargin, and a
        // negative one sets bottomMargin to its absolute value. For example, parts [x, top, 40]
        // place the banner top-centred with a 40-pixel top margin. A margin that fails to parse
        // stays 0, which adds no margin.
        AdView adView = mAdViewMap.get(cbName);
        if (adView == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        String[] posList = position.split(mActivity.getString(R.string.string_split_char));
        int posy = Gravity.BOTTOM;
        int margin = 0;
        if (posList.length > 1) {
            if (posList[1].equals(IBannerAdCallback.POSITION_TOP))
                posy = Gravity.TOP;
            else if (posList[1].equals(IBannerAdCallback.POSITION_CENTER))
                posy = Gravity.CENTER;
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | posy;
        if (posList.length > 2) {
            try {
                margin = Integer.parseInt(posList[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (margin > 0)
                params.topMargin = margin;
            else if (margin < 0)
                params.bottomMargin = -margin;
        }
        // The view is detached from any current parent first, because Android throws when a view
        // that already has a parent is added again.
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        mActivity.addContentView(adView, params);
        // Here onLoaded, not onDisplayed, signals that the banner is on screen.
        onLoaded(cbName);
    }
    // ------ AdView

    public void showInterstitialAdV3(String cbName) {
        // Reports ERROR_AD_NOT_EXISTS for a name that is unknown or not yet loaded. After show()
        // the entry is removed, so each loaded interstitial is shown once, and its later events
        // still reach the listener attached at load time.
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showInterstitialAdV3 cbName empty");
            return;
        }
        mInterstitialAd = mInterstitialAdMap.get(cbName);
        if (mInterstitialAd == null) {
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        if (!mInterstitialAd.isLoaded()) {
            onError(cbName, ERROR_AD_NOT_LOAD);
            return;
        }
        mInterstitialAd.show();
        removeInterstitialAdMap(cbName);
    }

    public void showRewardedVideoAdV3(String cbName) {
        // Unlike the interstitial path, an ad that is present but not loaded is also dropped from
        // the map. The show gets its own IRewardedVideoAdCallback for the open, reward and close
        // events.
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showRewardedVideoAdV3 cbName empty");
            return;
        }
        mRewardedAd = mRewardedAdMap.get(cbName);
        if (mRewardedAd == null) {
            Util.error("showRewardedVideoAdV3 mRewardedAd null");
            onError(cbName, ERROR_AD_NOT_EXISTS);
            return;
        }
        if (!mRewardedAd.isLoaded()) {
            Util.error("showRewardedVideoAdV3 mRewardedAd not loaded");
            onError(cbName, ERROR_AD_NOT_LOAD);
            removeRewardedAdMap(cbName);
            return;
        }
        mRewardedAd.show(mActivity, new IRewardedVideoAdCallback(this, cbName, mRewardedAd));
        removeRewardedAdMap(cbName);
    }

    public void showRewardedVideoAdV4(String cbName) {
        // Takes a random pooled ad, files it under cbName so the show events report that name, and
        // shows it through showRewardedVideoAdV3. An ad already stored under cbName is replaced by
        // the moved one.
        if (TextUtils.isEmpty(cbName)) {
            Util.error("showRewardedVideoAdV4 cbName empty");
            return;
        }
        if (mRewardedAdMap.size() == 0) {
            Util.error("showRewardedVideoAdV4 rewardedAd is loading");
            onError(cbName, ERROR_LOADING);
            return;
        }
        //随机取一个
        String[] keys = mRewardedAdMap.keySet().toArray(new String[0]);
        // The size check above ensures keys.length is at least 1, so nextInt yields a valid index
        // from 0 to length minus 1.
        int index = new Random().nextInt(keys.length);
        String randomKey = keys[index];
        mRewardedAdMap.put(cbName, mRewardedAdMap.remove(randomKey));
        showRewardedVideoAdV3(cbName);
    }

    public static String CLICKED = "clicked";
    public static String CLOSED = "closed";
    public static String DISPLAYED = "displayed";
    public static String ERROR = "error";
    /**
     * The manager's own error codes are all negative, with ERROR_LIMIT meaning a cap was reached.
     */
    public static int ERROR_AD_CB_NAME_EMPTY = -9;
    public static int ERROR_AD_ID_EMPTY = -4;
    public static int ERROR_AD_NOT_EXISTS = -5;
    public static int ERROR_AD_NOT_FINISH = -1;
    public static int ERROR_AD_NOT_INIT = -2;
    public static int ERROR_AD_NOT_LOAD = -6;
    public static int ERROR_AD_NOT_SHOW = -7;
    public static int ERROR_AD_SERVER = -10;
    public static int ERROR_LIMIT = -99;
    public static int ERROR_LOADING = -8;
    public static String LOADED = "loaded";
    public static String OPENED = "opened";
    /**
     * Stores the collaborators, then calls loadBuild. testDeviceId is assigned first because
     * loadBuild reads it.
     */
    public AdMobManager(Activity activity, AdMaxNum adMaxNum,String appId, String testDeviceId) {
        mActivity = activity;
        this.testDeviceId = testDeviceId;
        mAdMaxNum = adMaxNum;
        mInterstitialAd = null;
        mRewardedAd = null;
        loadBuild();
    }
}
