// Stand-in for the Google Mobile Ads class AdSize (the real SDK is not served here).
// Only the SMART_BANNER size exists (full screen width, height chosen by the device).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
