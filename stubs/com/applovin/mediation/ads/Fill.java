// Stand-in for the AppLovin MAX SDK: shared load checks and main-looper posting of the ad classes.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

final class Fill {
    static final int SDK_NULL = -1;
    static final int SDK_NOT_INITIALIZED = -2;
    static final int BLANK_AD_UNIT_ID = -3;
    static final int NOT_READY = -4;

    private Fill() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Why a load with these values cannot fill, or null when it fills. */
    static MaxError check(AppLovinSdk sdk, String adUnitId) {
        if (sdk == null) {
            return new MaxError(SDK_NULL, "AppLovinSdk is null");
        }
        if (!sdk.isInitialized()) {
            return new MaxError(SDK_NOT_INITIALIZED, "AppLovinSdk is not initialized");
        }
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new MaxError(BLANK_AD_UNIT_ID, "ad unit id is blank");
        }
        return null;
    }

    static MaxAd newAd(String adUnitId, MaxAdFormat format) {
        return new MaxAd(adUnitId, format, AppLovinSdk.networkName, adUnitId, AppLovinSdk.revenue);
    }
}
