// Stand-in for the Google Mobile Ads class AdapterStatus (the real SDK is not served here).
// The initialization state of one mediation adapter: a description and a latency in ms.
package com.google.android.gms.ads.initialization;

public final class AdapterStatus {
    private final String description;
    private final int latency;

    public AdapterStatus(String description, int latency) {
        this.description = description;
        this.latency = latency;
    }

    public String getDescription() {
        return description;
    }

    public int getLatency() {
        return latency;
    }
}
