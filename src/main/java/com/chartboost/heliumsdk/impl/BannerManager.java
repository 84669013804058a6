/*
 * Keeps one banner ad slot per placement key and moves it through load, show and close on the main
 * thread. The singleton answers the iAdModel calls by looking up or creating a BannerSlot in its
 * map. Each slot owns an ATBannerView wrapped in a LinearLayout, attached either to the given
 * container or to the activity's content view. Banner SDK callbacks update the slot's loading and
 * loaded flags and are passed on to every IAdListener registered for that key. ShowAD does nothing
 * until the slot reports loaded, and a failure or close destroys the view so the next load builds
 * a fresh one.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.blankj.utilcode.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

/**
 * Handles the banner calls of the ad model; adGroupKey is accepted by every call, but slot lookup
 * uses only key.
 */
public class BannerManager implements iAdModel {

    public static final String TAG = "rr000O000o0";

    /**
     * Created eagerly; because the slots map is an instance field, every caller of getInstance
     * shares the same slots.
     */
    private static final BannerManager INSTANCE = new BannerManager();

    public static BannerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps placement key to slot. Entries are added in LoadAD and never removed here, so a slot
     * outlives release and gets a new view on its next load.
     */
    private Map<String, BannerSlot> slots = new HashMap<>();

    @Override
    public void CloseAD(final String key, final String adGroupKey) {
        // Closing goes through the slot's own close callback, and only when the banner is visible,
        // so listeners get OnAdClose only for a showing banner.
        AdManager.runOnMainThread(() -> {
            BannerSlot slot = getSlot(key);
            if (slot == null) {
                return;
            }
            if (slot.isShowing()){
                slot.close();
            }
        });
    }

    @Override
    public boolean IsADLoading(String key, String adGroupKey) {
        BannerSlot slot = getSlot(key);
        if (slot == null) {
            return false;
        }
        return slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String key, String adGroupKey) {
        BannerSlot slot = getSlot(key);
        if (slot == null) {
            return false;
        }
        return slot.isLoaded();
    }

    @Override
    public boolean IsAdShowing(String key, String adGroupKey) {
        BannerSlot slot = getSlot(key);
        if (slot == null) {
            return false;
        }
        return slot.isShowing();
    }

    @Override
    public void LoadAD(final Activity activity, final String key, final String adGroupKey, String customDataJson, final ViewGroup adContainer, final IAdListener listener) {
        if (!AdManager.isAnyLibReady()) {
            DebugLog.logDebugTag(TAG, "RequireInterstitial: ");
        }

        // A second LoadAD while a request is pending is rejected at once through the listener, and
        // the slot is left alone; this check runs on the caller's thread, before the hop to the
        // main thread.
        if (IsADLoading(key, adGroupKey)) {
            if (listener != null) {
                listener.OnAdFail(key, "ad is loading");
            }
            return;
        }
        AdManager.runOnMainThread(() -> {
            BannerSlot slot = getSlot(key);
            if (slot == null) {
                // The first load for a key creates the slot, and the constructor builds and
                // attaches its view immediately.
                slot = new BannerSlot(activity, key, listener, adContainer);
                slots.put(key, slot);
            } else if (listener != null && !slot.listeners.contains(listener)) {
                // A later LoadAD for the same key with a different listener reuses the slot and
                // adds that listener.
                slot.listeners.add(listener);
            }
            // load runs for new and reused slots alike, so a reused slot whose view was released
            // gets a new one there.
            slot.load(activity, adContainer);
        });
    }

    @Override
    public void ShowAD(final Activity activity, final String key, final String adGroupKey, final ViewGroup adContainer) {
        if (!AdManager.isAnyLibReady()) {
            DebugLog.logDebugTag(TAG, "RequireInterstitial: ");
        }
        // Showing before the slot is loaded returns silently, and no listener is told.
        if (!IsAdLoaded(key, adGroupKey)) {
            return;
        }
        AdManager.runOnMainThread(() -> {
            BannerSlot slot = getSlot(key);
            if (slot != null) {
                // A banner that is already visible is left as it is, so repeated ShowAD calls do
                // not move its container again.
                if (!slot.isShowing()) {
                    slot.show(activity, adContainer);
                }
            }
        });
    }

    public BannerSlot getSlot(String key) {
        if (slots.containsKey(key)) {
            return slots.get(key);
        }
        return null;
    }


    /**
     * One placement's banner: its view, its wrapping container, the listeners to notify and the
     * loading and loaded flags read by the manager.
     */
    public class BannerSlot {

        public String key;
        public ATBannerView bannerView;

        /**
         * Filled by the constructor and by LoadAD, skipping a listener already in the list by
         * equals. Nothing removes entries, so every listener added for this key keeps receiving
         * callbacks.
         */
        private List<IAdListener> listeners;


        public BannerSlot(final Activity activity, final String key, final IAdListener listener,final ViewGroup adContainer) {
            DebugLog.logInfo("onBannerCreate:" + key);
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            this.key = key;
            createBannerView(activity, key, adContainer);
        }

        private LinearLayout container;
        /**
         * A null adContainer falls back to the activity's content view. An existing container is
         * detached and emptied first, so a rebuilt view never leaves an old wrapper in the
         * hierarchy.
         */
        private void createBannerView(final Activity activity, final String key, final ViewGroup adContainer){
            ViewGroup rootView = adContainer;
            if(adContainer == null && activity != null){
                rootView = activity.findViewById(android.R.id.content);
            }

            if (container != null) {
                ViewUtil.removeFromParent(container);
                container.removeAllViews();
                container = null;
            }

            container = new LinearLayout(activity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);


            bannerView = new ATBannerView(activity);
            bannerView.setPlacementId(key);
            // This is the slot's ATBannerListener field below, not an IAdListener; it updates the
            // flags and forwards events to the listeners list.
            bannerView.setBannerAdListener(listener);
            // Without a caller container the banner is sized from the screen: width is screen
            // width minus dp2px(40), with a dp2px(20) left margin, and height is dp2px(48) plus
            // the navigation bar height. For a 1080 px wide screen where dp2px(40) returns 120,
            // the width is 960 px.
            if(adContainer == null){
                int height = adContainer == null ? ViewUtil.getNavigationBarHeight(activity) : 0;
                LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams( activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(activity, 40),ViewUtil.dp2px(activity,48) + height);
                bannerLayoutParams.gravity = Gravity.BOTTOM;
                bannerLayoutParams.leftMargin = ViewUtil.dp2px(activity,20);
                bannerLayoutParams.bottomMargin = 0;
                bannerView.setLayoutParams(bannerLayoutParams);
            }
            container.addView(bannerView);
            // The banner starts hidden; isShowing depends only on this visibility, so the slot
            // does not count as showing until show sets it to VISIBLE.
            bannerView.setVisibility(View.GONE);
            rootView.addView(container);
        }

        public void show(final Activity activity, final ViewGroup adContainer) {
            // With a caller container, the wrapper is moved out of wherever it was attached at
            // creation and into that container.
            if (adContainer != null) {
                ViewUtil.removeFromParent(container);
                adContainer.addView(container);
            }
            if (bannerView != null) {
                // Layout params are rebuilt on each show, so the size follows the current screen
                // width and navigation bar height.
                if(adContainer == null){
                    int height = adContainer == null ? ViewUtil.getNavigationBarHeight(activity) : 0;
                    LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams( activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(activity, 40),ViewUtil.dp2px(activity,48) + height);
                    bannerLayoutParams.gravity = Gravity.BOTTOM;
                    bannerLayoutParams.leftMargin = ViewUtil.dp2px(activity,20);
                    bannerLayoutParams.bottomMargin = 0;
                    bannerView.setLayoutParams(bannerLayoutParams);
                }
                bannerView.setVisibility(View.VISIBLE);
            }
        }

        public boolean isShowing() {
            if (bannerView != null) {
                return bannerView.getVisibility() == View.VISIBLE;
            }
            return false;
        }

        public boolean isLoaded() {
            return bannerView != null && loaded;
        }

        /**
         * Clears both flags and destroys the view, while the container stays attached; isLoaded
         * and isShowing then return false until load creates a new view.
         */
        private void release() {
            loaded = false;
            loading = false;
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
                bannerView.removeAllViews();
                ViewUtil.removeFromParent(bannerView);
                bannerView.destroy();
                bannerView = null;
            }

        }

        /**
         * Set on each ATBannerView the slot creates; as an inner object it reads the slot's
         * current key, flags, view and listeners.
         */
        public ATBannerListener listener = new ATBannerListener() {
            ATAdInfo lastAdInfo;

            @Override
            public void onBannerLoaded() {
                DebugLog.logInfo("onBannerLoaded" + key);
                loading = false;
                loaded = true;
                // Hidden after loading, so the banner becomes visible only when ShowAD shows it;
                // load had made it visible while the request ran.
                if (bannerView != null)
                    bannerView.setVisibility(View.GONE);

                for (IAdListener listener : listeners) {
                    if (listener != null) {
                        listener.OnAdLoad(key, AdInfoConverter.convert(bannerView.checkAdStatus().getATTopAdInfo()));
                    }
                }

            }

            @Override
            public void onBannerFailed(AdError adError) {
                DebugLog.logInfo("onBannerFailed:" + key + ",msg:" + adError.getDesc());
                loading = false;
                if (bannerView != null)
                    bannerView.setVisibility(View.GONE);
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(key, adError.getDesc());
                }
                // Listeners are told about the failure before the view is released.
                release();
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                lastAdInfo = atAdInfo;
                DebugLog.logInfo("onBannerClicked:" + key);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(key, AdInfoConverter.convert(atAdInfo));
                }
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                lastAdInfo = atAdInfo;
                DebugLog.logInfo("onBannerShow:" + key + " adinfo:" + atAdInfo.toString());
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(key, AdInfoConverter.convert(atAdInfo));
                }
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // close passes null, so the info from the last click or impression is used
                // instead; if neither happened, listeners receive null info.
                if(atAdInfo == null){
                    atAdInfo = lastAdInfo;
                }
                DebugLog.logInfo("onBannerClose:" + key);
                // Released before notifying, so inside OnAdClose the slot already reports not
                // loaded and not showing.
                release();
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(key, atAdInfo == null ? null : AdInfoConverter.convert(atAdInfo), false);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                // Auto-refresh success and failure are only logged; flags and listeners are not
                // touched.
                DebugLog.logInfo("onBannerAutoRefreshed:" + key + ": atAdInfo=" + AdInfoConverter.convert(atAdInfo));
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                DebugLog.logInfo("onBannerAutoRefreshFail:" + key + ",msg:" + adError.getDesc());
            }
        };

        /**
         * Set by load and cleared by a load result or by release; IsADLoading reads it to reject
         * overlapping loads.
         */
        boolean loading = false;

        boolean loaded = false;

        public void load(final Activity activity, final ViewGroup adContainer) {
            DebugLog.logInfo("onBannerCallLoad: " + key);
            // Flags are reset first, so reloading a loaded slot reports not loaded until the new
            // result arrives.
            loaded = false;
            loading = true;
            if (bannerView == null) {
                createBannerView(activity, key, adContainer);
            }
            // The banner is visible while the request runs; onBannerLoaded or onBannerFailed hides
            // it again.
            bannerView.setVisibility(View.VISIBLE);
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(key);
            }

            // a cached ad is reported as loaded right away instead of requesting a new one
            List caches = bannerView.checkValidAdCaches();
            if (CollectionUtils.isEmpty(caches)) {
                bannerView.loadAd();
            } else {
                // The callback is invoked directly, so listeners receive OnAdLoad before load
                // returns.
                listener.onBannerLoaded();
            }

        }

        public void close() {
            // A manual close reuses the SDK close callback with null info, so both paths run the
            // same release and OnAdClose steps.
            listener.onBannerClose(null);
        }
    }


}
