// Stand-in for the IronSource LevelPlay SDK: logs what the integration has set up.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";

    /**
     * Only logs setup state read from IronSource's static fields; unlike the library's helper, it
     * checks no adapters or manifest entries.
     */
    public static void validateIntegration(Activity activity) {
        Log.i(TAG, "Activity: " + (activity != null ? "VERIFIED" : "MISSING"));
        Log.i(TAG, "App key: " + (IronSource.appKey != null && !IronSource.appKey.trim().isEmpty() ? "VERIFIED" : "MISSING"));
        Log.i(TAG, "Init: " + (IronSource.initCompleted ? "COMPLETED" : IronSource.initStarted ? "PENDING" : "NOT CALLED"));
        Log.i(TAG, "Ad units: " + IronSource.adUnits);
        Log.i(TAG, "Interstitial listener: " + (IronSource.interstitialListener != null ? "SET" : "MISSING"));
        Log.i(TAG, "Rewarded video listener: " + (IronSource.rewardedVideoListener != null ? "SET" : "MISSING"));
        Log.i(TAG, "User id: " + (IronSource.userId != null && !IronSource.userId.isEmpty() ? "SET" : "MISSING"));
    }
}
