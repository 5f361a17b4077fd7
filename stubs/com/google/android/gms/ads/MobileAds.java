// Stand-in for the Google Mobile Ads class MobileAds (the real SDK is not served here).
// initialize reports every adapter as ready later on the main looper; the global request
// configuration is kept in a static field.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MobileAds {
    private static volatile RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Map<String, AdapterStatus> statusMap = new LinkedHashMap<>();
                statusMap.put("com.google.android.gms.ads.MobileAds", new AdapterStatus("Ready", 0));
                statusMap.put("com.google.ads.mediation.admob.AdMobAdapter", new AdapterStatus("Ready", 12));
                listener.onInitializationComplete(new InitializationStatus(statusMap));
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        RequestConfiguration configuration = requestConfiguration;
        return configuration != null ? configuration : new RequestConfiguration.Builder().build();
    }
}
