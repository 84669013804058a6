// Stand-in for the TopOn SDK: banner view; loads fill on the main looper, impression when made visible.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    /** The loaded ad, or null. */
    private ATAdInfo adInfo;
    /** Whether the loaded ad's impression has been reported (it has been shown). */
    private boolean impressionReported;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /** The listener the project registered; a test calls onBannerClicked / onBannerClose on it. */
    public ATBannerListener getListener() {
        return listener;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void loadAd() {
        final String requested = placementId;
        final AdError error = AdError.checkLoad(requested);
        postMain(() -> {
            if (destroyed) {
                return;
            }
            if (error != null) {
                if (listener != null) {
                    listener.onBannerFailed(error);
                }
                return;
            }
            adInfo = ATAdInfo.forLoad(requested, "Banner");
            impressionReported = false;
            if (listener != null) {
                listener.onBannerLoaded();
            }
            // An ad that fills a banner left visible is on screen.
            checkImpressionLater();
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(adInfo);
    }

    /** The loaded ad while it has not been shown yet; empty otherwise. */
    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> caches = new ArrayList<>();
        if (!destroyed && adInfo != null && !impressionReported) {
            caches.add(adInfo);
        }
        return caches;
    }

    public void destroy() {
        destroyed = true;
        adInfo = null;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            checkImpressionLater();
        }
    }

    /**
     * The impression is reported once the loaded ad is still visible when the main looper comes
     * round, so a view made visible and hidden again within one task shows nothing.
     */
    private void checkImpressionLater() {
        postMain(() -> {
            if (destroyed || adInfo == null || impressionReported || getVisibility() != VISIBLE) {
                return;
            }
            impressionReported = true;
            if (listener != null) {
                listener.onBannerShow(adInfo);
            }
        });
    }

    private static void postMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
