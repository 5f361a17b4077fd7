/*
 * Listens for AppsFlyer's attribution callbacks: conversion data, app-open attribution and the
 * failure of each. Every callback only writes one line through Util.log with the data or the error
 * text, so nothing reaches Unity. The AnalyticsManager is stored when the listener is built.
 */
package sdk.analytics.tracking.core;

import com.appsflyer.AppsFlyerConversionListener;
import com.seldalia.unitysdk.Lib.Util;

import java.util.Map;

/**
 * Reports AppsFlyer's attribution answers through Util.log.
 */
public class AppsFlyerConversionCallback implements AppsFlyerConversionListener {
    public AnalyticsManager mAnalyticsManager;

    public AppsFlyerConversionCallback(AnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // The map is logged through its toString, so every key and value appears in the log line.
        Util.log("AppsFlyer onConversionDataSuccess: " + conversionData);
    }

    @Override
    public void onConversionDataFail(String error) {
        Util.log("AppsFlyer onConversionDataFail: " + error);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        Util.log("AppsFlyer onAppOpenAttribution: " + attributionData);
    }

    @Override
    public void onAttributionFailure(String error) {
        Util.log("AppsFlyer onAttributionFailure: " + error);
    }
}
