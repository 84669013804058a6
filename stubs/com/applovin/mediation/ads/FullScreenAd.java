// Stand-in for the AppLovin MAX SDK: a full-screen ad; fills on the main looper, a show displays then hides it.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

abstract class FullScreenAd {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAd ad;
    boolean destroyed;

    FullScreenAd(String adUnitId, AppLovinSdk sdk, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        this.format = format;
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
            if (destroyed) {
                return;
            }
            if (error != null) {
                ad = null;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            ad = Fill.newAd(adUnitId, format);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return !destroyed && ad != null;
    }

    /** Displays the ready ad and hides it at once, as a user who closes it; it is then used up. */
    void show() {
        final MaxAd shown = destroyed ? null : ad;
        if (shown == null) {
            final MaxError error = new MaxError(Fill.NOT_READY, "ad is not ready");
            Fill.post(() -> {
                if (!destroyed && listener != null) {
                    listener.onAdDisplayFailed(null, error);
                }
            });
            return;
        }
        ad = null;
        Fill.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdDisplayed(shown);
            }
        });
        Fill.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdHidden(shown);
            }
        });
    }
}
