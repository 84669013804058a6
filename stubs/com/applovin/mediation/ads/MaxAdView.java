// Stand-in for the AppLovin MAX SDK: a banner view; fills on the main looper, reports its impression once made visible.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;
    private boolean destroyed;
    private MaxAd ad;
    private boolean impressionReported;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.sdk = sdk;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** The registered listener, for a caller that plays a click or a user's close. */
    public MaxAdViewAdListener getListener() {
        return listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Only a flag: nothing reloads by itself; a refresh is another loadAd(). */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** The current ad is dropped; the result comes on the main looper. */
    public void loadAd() {
        ad = null;
        impressionReported = false;
        final MaxError error = Fill.check(sdk, adUnitId);
        Fill.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
                return;
            }
            ad = Fill.newAd(adUnitId, MaxAdFormat.BANNER);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (getVisibility() == VISIBLE) {
                reportImpressionLater();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            reportImpressionLater();
        }
    }

    private void reportImpressionLater() {
        if (destroyed || ad == null || impressionReported) {
            return;
        }
        final MaxAd shown = ad;
        Fill.post(() -> {
            if (destroyed || ad != shown || impressionReported || getVisibility() != VISIBLE) {
                return;
            }
            impressionReported = true;
            if (listener != null) {
                listener.onAdDisplayed(shown);
            }
        });
    }
}
