/*
 * Holds the per-format caps (banner, interstitial, rewarded) that AdMobManager compares with its
 * map sizes before it starts a load. Each cap starts at 30, and the setters ignore zero or
 * negative values, so a cap can never drop below 1.
 */
package com.seldalia.unitysdk.Admob;

public class AdMaxNum {
    public int defaultNum = 30;
    /**
     * The three caps copy defaultNum once, when the object is built, so changing defaultNum later
     * leaves them unchanged.
     */
    public int interstitialAdMaxNum = defaultNum;
    public int rewardedAdMaxNum = defaultNum;
    public int adViewMaxNum = defaultNum;

    public int getAdViewMaxNum() {
        return adViewMaxNum;
    }

    public int getInterstitialAdMaxNum() {
        return interstitialAdMaxNum;
    }

    public int getRewardedAdMaxNum() {
        return rewardedAdMaxNum;
    }

    public void setAdViewMaxNum(int adViewMaxNum) {
        if (adViewMaxNum > 0)
            this.adViewMaxNum = adViewMaxNum;
    }

    public void setInterstitialAdMaxNum(int interstitialAdMaxNum) {
        if (interstitialAdMaxNum > 0)
            this.interstitialAdMaxNum = interstitialAdMaxNum;
    }

    public void setRewardedAdMaxNum(int rewardedAdMaxNum) {
        if (rewardedAdMaxNum > 0)
            this.rewardedAdMaxNum = rewardedAdMaxNum;
    }

}
