// Stand-in for the Google Mobile Ads SDK: init (completes on the main looper, nothing fetched) and the ad inspector.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** True once initialize() has completed; set to false to start over. */
    public static boolean initialized;
    /** Revenue in currency units that each filled ad pays on show (0 until a caller sets it). */
    public static double revenue;
    /** Reward that each filled rewarded ad grants. */
    public static int rewardAmount = 1;
    public static String rewardType = "reward";
    /** How many times the ad inspector was opened. */
    public static int adInspectorOpens;

    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    public interface OnAdInspectorClosedListener {
        /** error is null when the inspector was opened and then closed. */
        void onAdInspectorClosed(AdError error);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    /** Opens the inspector, which the user closes at once; fails before init or without a context. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        final AdError error;
        if (!initialized) {
            error = new AdError(0, "MobileAds is not initialized");
        } else if (context == null) {
            error = new AdError(2, "context is null");
        } else {
            error = null;
            adInspectorOpens++;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdInspectorClosed(error);
            }
        });
    }
}
