// Stand-in for the Google Mobile Ads SDK: a banner view; fills on the main looper, reports its impression once made visible.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean impressionReported;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The registered listener, for a caller that plays a click. */
    public AdListener getAdListener() {
        return adListener;
    }

    /** Null until an ad has loaded. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The current ad is dropped; the result comes on the main looper. */
    public void loadAd(AdRequest request) {
        responseInfo = null;
        impressionReported = false;
        final String unitId = adUnitId;
        final LoadAdError error;
        // Unlike the SDK, which initializes itself on the first request, this stub fails the load
        // with code 0 until MobileAds is initialized, and it never checks that an ad size was set.
        if (!MobileAds.initialized) {
            error = new LoadAdError(0, "MobileAds is not initialized", ResponseInfo.create(false));
        } else if (unitId == null || unitId.trim().isEmpty()) {
            error = new LoadAdError(1, "ad unit id is blank", ResponseInfo.create(false));
        } else {
            error = null;
        }
        postMain(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            responseInfo = ResponseInfo.create(true);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (getVisibility() == VISIBLE) {
                reportImpressionLater();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            reportImpressionLater();
        }
    }

    private void reportImpressionLater() {
        if (destroyed || responseInfo == null || impressionReported) {
            return;
        }
        final ResponseInfo shown = responseInfo;
        postMain(() -> {
            if (destroyed || responseInfo != shown || impressionReported || getVisibility() != VISIBLE) {
                return;
            }
            impressionReported = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        });
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
