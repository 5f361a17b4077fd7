// Stand-in for the Google Mobile Ads interface OnInitializationCompleteListener (the real SDK is
// not served here). Called on the main looper once MobileAds.initialize has finished.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
