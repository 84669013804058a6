/*
 * Wrappers over android.util.Log, tagged TpAd except logDebugTag, which takes the caller's tag.
 */
package com.chartboost.heliumsdk.impl;

import android.util.Log;

public abstract class DebugLog {
    private static final String TAG = "TpAd";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebugTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
