// Stand-in for the Google Mobile Ads class RewardItem (the real SDK is not served here).
// The reward a user earned from a rewarded ad: a type name and an amount.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
