// Stand-in for the AppLovin MAX SDK: an interstitial; fills on the main looper, a show displays then hides it.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** The registered listener, for a caller that plays a click. */
    public MaxAdListener getListener() {
        return listener;
    }

    public void loadAd() {
        final MaxError error = Fill.check(sdk, adUnitId);
        Fill.post(() -> {
            if (error != null) {
                ad = null;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            ad = Fill.newAd(adUnitId, MaxAdFormat.INTERSTITIAL);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Displays the ready ad and hides it at once, as a user who closes it; it is then used up. */
    public void showAd(String placement, String customData) {
        final MaxAd shown = ad;
        if (shown == null) {
            final MaxError error = new MaxError(Fill.NOT_READY, "ad is not ready");
            Fill.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(null, error);
                }
            });
            return;
        }
        ad = null;
        Fill.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(shown);
            }
        });
        Fill.post(() -> {
            if (listener != null) {
                listener.onAdHidden(shown);
            }
        });
    }
}
