// Stand-in for the TopOn SDK: entry point; init completes on the main looper, nothing is fetched.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class ATSDK {
    private static final String TAG = "ATSDK";

    /** eCPM carried by every ad loaded from now on; 0 until a caller sets it. */
    public static double ecpm;

    /** True once init has called back its success. Loads fail until then. */
    public static boolean inited;
    public static String appId;
    public static String appKey;
    public static boolean networkLogDebug;
    public static Map<String, String> customMap;
    /** The context of the last integrationChecking call. */
    public static Context integrationCheckContext;

    public static void init(Context context, String appId, String appKey, ATSDKInitListener listener) {
        final boolean blank = appId == null || appId.trim().isEmpty() || appKey == null || appKey.trim().isEmpty();
        if (!blank) {
            ATSDK.appId = appId;
            ATSDK.appKey = appKey;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (blank) {
                if (listener != null) {
                    listener.onFail("app id and app key are required, got appId=" + appId + ", appKey=" + appKey);
                }
                return;
            }
            inited = true;
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /** Logs what the stand-in knows of its setup. */
    public static void integrationChecking(Context context) {
        integrationCheckContext = context;
        Log.i(TAG, "integrationChecking: context=" + context + ", inited=" + inited + ", appId=" + appId
                + ", customMap=" + customMap);
    }

    public static void initCustomMap(Map<String, String> map) {
        customMap = map;
    }

    public static Map<String, String> getCustomMap() {
        return customMap;
    }
}
