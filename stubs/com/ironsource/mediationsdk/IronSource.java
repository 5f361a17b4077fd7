// Stand-in for the ironSource SDK's IronSource (not served): the lifecycle calls only log under
// tag "IronSource".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public final class IronSource {
    private static final String TAG = "IronSource";

    private IronSource() {
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
