/*
 * Listens for AppsFlyer's in-app purchase validation outcome and only logs it through Util.log: a
 * fixed line on success, and the error string on failure.
 */
package sdk.analytics.tracking.core;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.seldalia.unitysdk.Lib.Util;

/**
 * Reports AppsFlyer's purchase validation result through Util.log.
 */
public class PurchaseValidatorListener implements AppsFlyerInAppPurchaseValidatorListener {
    public AnalyticsManager mAnalyticsManager;

    public PurchaseValidatorListener(AnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }

    @Override
    public void onValidateInApp() {
        Util.log("AppsFlyer purchase validated");
    }

    @Override
    public void onValidateInAppFailure(String error) {
        Util.log("AppsFlyer purchase validation failed: " + error);
    }
}
