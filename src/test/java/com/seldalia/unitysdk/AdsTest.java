/*
 * Robolectric tests of the ad calls MainActivity offers to Unity. Each test calls the activity
 * with a callback name and payload, runs the main looper, and checks the replies recorded for that
 * name: code, payload and unionId. loaded fetches an ad of one kind and returns its unionId, and
 * shown places a banner and returns its layout params. Several error replies arrive only after
 * seconds of looper time, so tests move the clock with waitSec before asserting.
 * AUTO_LOAD_REWARDED is static, so the @After resets it.
 */
package com.seldalia.unitysdk;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.seldalia.unitysdk.Admob.AdMobManager;
import com.seldalia.unitysdk.Admob.IRewardedVideoAdCallback;
import com.seldalia.unitysdk.Manager.Play68SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends PluginTestBase {
    static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    /**
     * The static flag would outlive the test, so it goes back to false and tests that set it don't
     * change the others.
     */
    @After
    public void resetAutoLoad() {
        Play68SdkManager.AUTO_LOAD_REWARDED = false;
    }

    /**
     * Moves the looper clock forward s seconds and runs every task due within that time; no real
     * time passes.
     */
    static void waitSec(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /**
     * Fails unless exactly one reply was recorded for the method, then returns it.
     */
    static JSONObject one(String method) throws Exception {
        List<JSONObject> r = replies(method);
        assertEquals(1, r.size());
        return r.get(0);
    }

    static void assertReply(String method, int code, String payload, String unionId) throws Exception {
        JSONObject r = one(method);
        assertEquals(code, r.getInt("code"));
        assertEquals(payload, r.getString("payload"));
        assertEquals(unionId, r.getString("unionId"));
    }

    /**
     * "I" loads an interstitial, "R" a rewarded ad and anything else a banner. The callback
     * "L"+kind keeps each load's reply apart, and the reply must be code 0 with the payload
     * echoed.
     */
    String loaded(String kind) throws Exception {
        if (kind.equals("I")) activity.getInterstitialAd("L" + kind, "lp", UNIT);
        else if (kind.equals("R")) activity.getRewardedAd("L" + kind, "lp", UNIT);
        else activity.getBannerAd("L" + kind, "lp", UNIT);
        idle();
        JSONObject r = one("L" + kind);
        assertEquals(0, r.getInt("code"));
        assertEquals("lp", r.getString("payload"));
        return r.getString("unionId");
    }

    AdMobManager ads() {
        return activity.mPlay68SdkManager.mAdMobManager;
    }

    @Test
    public void interstitialLoadsShowsOnceThenNotExists() throws Exception {
        String u = loaded("I");
        activity.showInterstitialAd("Show", "p2", u);
        idle();
        assertReply("Show", 0, "p2", u);
        activity.showInterstitialAd("Again", "p3", u);
        // The reply to a second show is delayed: there is none at 2 s and exactly one by 3 s, so a
        // shown interstitial can't be shown again.
        waitSec(2);
        assertTrue(replies("Again").isEmpty());
        waitSec(1);
        assertReply("Again", AdMobManager.ERROR_AD_NOT_EXISTS, "p3", u);
        // An empty unionId is answered at once, with no looper idling, with
        // ERROR_AD_CB_NAME_EMPTY.
        activity.showInterstitialAd("Empty", "p4", "");
        assertReply("Empty", AdMobManager.ERROR_AD_CB_NAME_EMPTY, "p4", "");
    }

    @Test
    public void rewardedLoadsAndShowsOnShippedPath() throws Exception {
        String u = loaded("R");
        activity.showRewardedAd("Show", "p2", u);
        idle();
        assertReply("Show", 0, "p2", u);
        // Showing the only rewarded ad leaves the cache count at 0.
        assertEquals(0, activity.mPlay68SdkManager.getRewardedVideoAdNum());
    }

    @Test
    public void rewardedClosedBeforeRewardAnswersNotFinished() throws Exception {
        String u = loaded("R");
        // Registers Show/p2 as the reply target for u, then drives the ad callback directly:
        // opened, then closed with no reward in between.
        activity.mPlay68SdkManager.putCallbackDataMap(u, "Show", "p2");
        IRewardedVideoAdCallback cb = new IRewardedVideoAdCallback(ads(), u, null);
        cb.onRewardedAdOpened();
        cb.onRewardedAdClosed();
        waitSec(3);
        assertReply("Show", AdMobManager.ERROR_AD_NOT_FINISH, "p2", u);
    }

    @Test
    public void autoLoadFillsCacheAndServesRewarded() throws Exception {
        Play68SdkManager.AUTO_LOAD_REWARDED = true;
        activity.setAdNumMax("2");
        // With nothing cached yet, a request with an empty ad id gets ERROR_LOADING, which is
        // checked after the wait.
        activity.getRewardedAd("None", "p0", "");
        ads().autoLoadRewardedVideoAd(UNIT);
        // 120 s of looper time lets the auto-loader fill the cache up to the cap of 2 set above.
        waitSec(120);
        assertEquals(2, activity.mPlay68SdkManager.getRewardedVideoAdNum());
        // Every cached ad is keyed by a 32-character unionId.
        for (String key : ads().mRewardedAdMap.keySet()) assertEquals(32, key.length());
        assertEquals(AdMobManager.ERROR_LOADING, one("None").getInt("code"));

        // Once the cache is filled, an empty ad id is served from it and gets code 0 with a
        // unionId.
        activity.getRewardedAd("Get", "p1", "");
        idle();
        String u = one("Get").getString("unionId");
        assertEquals(0, one("Get").getInt("code"));
        activity.showRewardedAd("Show", "p2", u);
        idle();
        assertReply("Show", 0, "p2", u);
        // Showing takes the count from 2 to 1, and another 120 s brings it back to 2.
        assertEquals(1, activity.mPlay68SdkManager.getRewardedVideoAdNum());
        waitSec(120);
        assertEquals(2, activity.mPlay68SdkManager.getRewardedVideoAdNum());
    }

    @Test
    public void autoLoadWithEmptyCacheAnswersLoadingAfterDelays() throws Exception {
        Play68SdkManager.AUTO_LOAD_REWARDED = true;
        activity.getRewardedAd("Get", "p", "");
        activity.showRewardedAd("Show", "p2", "X");
        // With an empty cache, show answers ERROR_LOADING within 3 s, while the get stays
        // unanswered until between 7 s and 8 s in all.
        waitSec(3);
        assertReply("Show", AdMobManager.ERROR_LOADING, "p2", "X");
        waitSec(4);
        assertTrue(replies("Get").isEmpty());
        waitSec(1);
        assertEquals(AdMobManager.ERROR_LOADING, one("Get").getInt("code"));
    }

    /**
     * Shows the banner at the given position string and checks that the ad view was added straight
     * to the activity's content FrameLayout.
     */
    FrameLayout.LayoutParams shown(String u, String position) {
        activity.showBannerAd("Show", "p", u, position);
        idle();
        View v = ads().mAdViewMap.get(u);
        assertSame(activity.findViewById(android.R.id.content), v.getParent());
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void bannerShowsAtTopWithMargin() throws Exception {
        String u = loaded("B");
        // "banner#top#20" gives top gravity, centered across, with a 20 top margin.
        FrameLayout.LayoutParams lp = shown(u, "banner#top#20");
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, lp.gravity);
        assertEquals(20, lp.topMargin);
        assertReply("Show", 0, "p", u);
    }

    @Test
    public void bannerPositionRules() throws Exception {
        String u = loaded("B");
        // Plain "banner" means bottom with no margins; "#center" centers the banner; and
        // "#bottom#-15" gives a bottom margin of 15, the size of the number, with a top margin of
        // 0.
        FrameLayout.LayoutParams lp = shown(u, "banner");
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, lp.gravity);
        assertEquals(0, lp.topMargin + lp.bottomMargin);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, shown(u, "banner#center").gravity);
        lp = shown(u, "banner#bottom#-15");
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, lp.gravity);
        assertEquals(15, lp.bottomMargin);
        assertEquals(0, lp.topMargin);
    }

    @Test
    public void bannerHideAndCloseErrorPaths() throws Exception {
        String u = loaded("B");
        shown(u, "banner");
        View v = ads().mAdViewMap.get(u);
        // Hiding detaches the view; hiding it again gets ERROR_AD_NOT_SHOW, but only after a
        // delay.
        activity.hideBannerAd("H1", "p", u);
        idle();
        assertReply("H1", 0, "p", u);
        assertNull(v.getParent());
        activity.hideBannerAd("H2", "p", u);
        waitSec(3);
        assertReply("H2", AdMobManager.ERROR_AD_NOT_SHOW, "p", u);
        activity.closeBannerAd("C1", "p", u);
        idle();
        assertReply("C1", 0, "p", u);
        assertFalse(ads().mAdViewMap.containsKey(u));
        // After close has removed the ad from the map, closing it again or showing an unknown id
        // gets ERROR_AD_NOT_EXISTS, and an empty ad id on get gets ERROR_AD_ID_EMPTY; all three
        // arrive within 3 s.
        activity.closeBannerAd("C2", "p", u);
        activity.showBannerAd("S", "p", "unknown", "banner");
        activity.getBannerAd("E", "p", "");
        waitSec(3);
        assertEquals(AdMobManager.ERROR_AD_NOT_EXISTS, one("C2").getInt("code"));
        assertEquals(AdMobManager.ERROR_AD_NOT_EXISTS, one("S").getInt("code"));
        assertEquals(AdMobManager.ERROR_AD_ID_EMPTY, one("E").getInt("code"));
    }

    @Test
    public void setAdNumMaxSetsAllThreeCaps() throws Exception {
        // Only 2 takes effect: the asserts below expect 0 and -1 to leave every cap at 2, so for
        // each kind the first two of four loads succeed and the last two get ERROR_LIMIT.
        activity.setAdNumMax("2");
        activity.setAdNumMax("0");
        activity.setAdNumMax("-1");
        for (int i = 0; i < 4; i++) {
            activity.getInterstitialAd("I", "p", UNIT);
            activity.getRewardedAd("R", "p", UNIT);
            activity.getBannerAd("B", "p", UNIT);
            idle();
        }
        waitSec(3);
        for (String m : Arrays.asList("I", "R", "B")) {
            List<JSONObject> r = replies(m);
            assertEquals(4, r.size());
            for (int i = 0; i < 4; i++) assertEquals(i < 2 ? 0 : AdMobManager.ERROR_LIMIT, r.get(i).getInt("code"));
        }
    }

    @Test
    public void loadTestSuiteOpensSuiteWithTestDevice() {
        // An empty device id starts nothing; "DEV-1" launches the suite with that id as its only
        // test device.
        activity.loadTestSuite("");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.loadTestSuite("DEV-1");
        idle();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationTestSuite.ACTION_LAUNCH, i.getAction());
        assertEquals(Arrays.asList("DEV-1"), i.getStringArrayListExtra(MediationTestSuite.EXTRA_TEST_DEVICE_IDS));
    }

    @Test
    public void lifecycleReachesProvidersAndCallbackTargetsOtherObject() throws Exception {
        // Clearing the log first makes the pause and resume lines the first two IronSource
        // entries.
        ShadowLog.clear();
        controller.pause().resume();
        List<ShadowLog.LogItem> iron = ShadowLog.getLogsForTag("IronSource");
        assertEquals("onPause", iron.get(0).msg);
        assertEquals("onResume", iron.get(1).msg);
        // A callback name "Other#Func" is delivered as Other.Func(...), with the part before "#"
        // as the Unity object and the part after it as the method.
        activity.getInterstitialAd("Other#Func", "p", UNIT);
        idle();
        assertTrue(logs("Unity").get(0).startsWith("Other.Func({\"code\":0,"));
        activity.onBackPressed();
        assertEquals("Chartboost.onBackPressed", ShadowLog.getLogsForTag("CBTrace").get(0).msg);
    }
}
