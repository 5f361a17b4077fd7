// Stand-in for the Google Mobile Ads class AdRequest (the real SDK is not served here).
// An opaque ad request; it carries no targeting data, it only has to exist and be built.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Load error code used when the request is unusable, for example an empty ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
