// Stand-in for the AppLovin SDK's AppLovinSdk (not served): initializeSdk only logs under tag
// "AppLovinSdk".
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initializeSdk");
    }
}
