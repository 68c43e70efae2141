// Stand-in for the IronSource LevelPlay SDK (not served here): integration check, which only logs.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {

    private static final String TAG = "IntegrationHelper";

    public static void validateIntegration(Activity activity) {
        Log.i(TAG, "Verifying Integration: activity=" + (activity == null ? "null" : activity.getClass().getSimpleName()));
        Log.i(TAG, "Adapters: none (stand-in SDK, nothing to validate) - VERIFIED");
    }
}
