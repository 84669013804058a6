/*
 * Adapts AppLovin MAX app-open ads to the iAdModel interface, keeping one SplashSlot per key in a
 * map held by a single shared instance. LoadAD creates or reuses the slot for a key, adds the
 * caller's listener and starts a request, while ShowAD displays only when the slot's MaxAppOpenAd
 * reports ready. The slot's MaxAdListener updates the loading and loaded flags and forwards each
 * load, impression, click, close and failure to every listener on that slot. Closing or a display
 * failure destroys the underlying ad, so the next LoadAD for the key builds a new one in the same
 * slot.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.ad.max.MaxMgr;

public class MaxSplashAd implements iAdModel {

    /**
     * Eager singleton; all state lives in its slots map, so every caller shares the same slots.
     */
    private static final MaxSplashAd instance = new MaxSplashAd();

    public static MaxSplashAd getInstance() {
        return instance;
    }

    /**
     * Keyed by the ad key given to each method; entries are never removed here, so a slot and its
     * listeners outlive any one ad.
     */
    private Map<String, SplashSlot> slots = new HashMap<>();


    @Override
    public boolean IsADLoading(String key, String adGroupKey) {
        // True from load() until onAdLoaded or onAdLoadFailed; an unknown key gives false.
        SplashSlot adslot = getSlot(key);
        return adslot != null && adslot.loading;
    }

    @Override
    public boolean IsAdLoaded(String key, String adGroupKey) {
        if (MaxMgr.hasInited() == false) {
            return false;
        }
        // Readiness comes from MaxAppOpenAd itself rather than from the slot's loaded flag.
        SplashSlot adslot = getSlot(key);
        return adslot != null && adslot.isReady();
    }

    @Override
    public boolean IsAdShowing(String key, String adGroupKey) {
        SplashSlot adslot = getSlot(key);
        return adslot != null && adslot.showing;
    }

    @Override
    public void LoadAD(Activity activity, String key, String adGroupKey, String customDataJson, ViewGroup container, IAdListener listener) {
        // Without initialization the listener hears OnAdFail at once and no slot is created.
        if (MaxMgr.hasInited() == false) {
            DebugLog.logDebugTag("MaxSplashAD", "RequireSplash: ");
            if (listener != null) {
                listener.OnAdFail(key, "Max Not Inited");
            }
            return;
        }
        // A request starts only when the key has neither a ready ad nor one in flight; otherwise
        // the call returns silently and this listener is not added to the existing slot.
        if (IsAdLoaded(key, adGroupKey) == false && IsADLoading(key, adGroupKey) == false) {

            SplashSlot adslot = getSlot(key);
            if (adslot == null) {
                adslot = new SplashSlot(key, listener);
                slots.put(key, adslot);
            } else if (listener != null && adslot.listeners.contains(listener) == false) {
                adslot.listeners.add(listener);
            }
            adslot.load(customDataJson);
        }
    }

    @Override
    public void ShowAD(Activity activity, String key, String adGroupKey, ViewGroup container) {
        if (MaxMgr.hasInited() == false) {
            // Only logs; IsAdLoaded below still returns false when uninitialized, so nothing is
            // shown.
            DebugLog.logDebugTag("MaxSplashAD", "RequireRewardVideo: ");
        }
        if (IsAdLoaded(key, adGroupKey) == false) {
            return;
        }
        SplashSlot adslot = getSlot(key);
        if (adslot != null) {
            adslot.show();
        }
    }

    /**
     * Does nothing; a slot is torn down only by the MAX hidden or display-failed callbacks.
     */
    @Override
    public void CloseAD(String key, String adGroupKey) {

    }


    /**
     * Returns null for a key that has never been loaded.
     */
    public SplashSlot getSlot(String key) {
        if (slots.containsKey(key)) {
            return slots.get(key);
        }
        return null;
    }

    /**
     * Load and show state for one key. loading covers request to callback; showing stays true from
     * show() until the ad is hidden or fails to display.
     */
    public class SplashSlot {
        /**
         * Also used as the MAX ad unit id when the MaxAppOpenAd is built.
         */
        String key;
        public boolean showing;
        public MaxAppOpenAd appOpenAd;
        /**
         * Guards onAdHidden so repeated hide callbacks for one display notify listeners once.
         */
        boolean closed = false;
        boolean loading = false;
        public boolean loaded = false;
        private List<IAdListener> listeners;

        public SplashSlot(String key, IAdListener listener) {
            this.appOpenAd = null;
            this.key = key;
            if (this.listeners == null) {
                this.listeners = new ArrayList<>();
            }
            // Later LoadAD calls for the same key reuse the slot and add their listener there.
            if (listener != null && this.listeners.contains(listener) == false) {
                this.listeners.add(listener);
            }
        }

        public void load(String customDataJson) {
            DebugLog.logDebugTag("MaxSplashAD", "Load() called with: key = [" + key + "], customDataJson = [" + customDataJson + "]");
            if (this.isReady() || loading) {
                return;
            }
            // Flags are set before posting to the main thread, so a second load arriving before
            // the runnable runs returns early.
            loading = true;
            loaded = false;

            // The ad object is created lazily on the main thread and reused across loads until
            // destroy() clears it.
            AdManager.runOnMainThread(() -> {
                if (appOpenAd == null) {
                    appOpenAd = new MaxAppOpenAd(key, MaxMgr.inst);
                    appOpenAd.setListener(adListener);
                }

                // Each listener hears OnAdGroupLoadStart before the request goes out.
                for (IAdListener listener : this.listeners) {
                    listener.OnAdGroupLoadStart(key);
                }
                appOpenAd.loadAd();
            });

        }

        boolean isReady() {
            boolean value = false;
            // An exception from the SDK is treated as not ready.
            try {
                if (this.appOpenAd != null && this.appOpenAd.isReady()) {
                    value = true;
                }
            } catch (Exception e) {

            }
            return value;

        }

        public void show() {
            if (this.isReady() == false) {
                return;
            }
            // Resetting closed lets the next onAdHidden through; showing stays true until hidden
            // or a display failure.
            closed = false;
            showing = true;
            this.appOpenAd.showAd();
        }

        /**
         * Leaves listeners and closed untouched, so the slot can be loaded again for the same key
         * with the same listeners.
         */
        void destroy() {
            if (this.appOpenAd != null) {
                this.appOpenAd.destroy();
                this.appOpenAd = null;
            }
            showing = false;
            loaded = false;
            loading = false;
        }

        MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                DebugLog.logDebugTag("MaxSplashAD", "onSplashADAdLoaded() called");
                // The only place loaded becomes true; load() and destroy() clear it.
                loading = false;
                loaded = true;

                DebugLog.logInfo("onSplashADLoadSuccess:" + key);
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(key, MaxReportHelper.createReportInfo(maxAd));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                closed = false;
                ThirdAdReportInfo adInfo = MaxReportHelper.createReportInfo(maxAd);
                DebugLog.logDebugTag("MaxSplashAD", "onSplashADAdPlayStart: " + adInfo);
                DebugLog.logInfo("onSplashADStarted:" + key + "\nAdInfo:" + adInfo);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(key, adInfo);
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // If MAX reports hidden twice for one display, the second call only logs and
                // returns.
                if (closed) {
                    DebugLog.logInfo("onSplashADClosed:" + key + " is Already Closed!");
                    return;
                }
                closed = true;

                // The close is always reported with a third argument of true.
                DebugLog.logInfo("onSplashADClosed:" + key + " isRewarded:" + true);
                // Runs before listeners are told, so a listener calling LoadAD from OnAdClose
                // finds no ad and no request in flight, and a fresh request starts.
                destroy();
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(key, MaxReportHelper.createReportInfo(maxAd), true);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                DebugLog.logInfo("onSplashADClicked:" + key);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(key, MaxReportHelper.createReportInfo(maxAd));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                DebugLog.logDebugTag("MaxSplashAD", "onSplashADAdFailed() called with: adError = [" + error + "]");
                DebugLog.logInfo(String.format("onSplashADLoadFailure:%s, error:%s, platform[%s]:%s",
                        key, error.getMessage(),
                        error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage()));
                // loaded and appOpenAd are left as they are, so the next load() reuses the same
                // MaxAppOpenAd object.
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(key, error.getMessage());
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // The ad is spent: the slot is torn down and listeners hear of the failure.
                closed = true;
                destroy();
                // Listeners get OnAdImpressionFaild here instead of OnAdClose.
                for (IAdListener listener : listeners) {
                    listener.OnAdImpressionFaild(key, MaxReportHelper.createReportInfo(maxAd), maxError.getMessage());
                }
            }
        };


    }
}
