// Stand-in for the Google Mobile Ads class ResponseInfo (the real SDK is not served here).
// Describes a completed load; it only names the mediation adapter that served the ad.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
