/*
 * Manages AdMob banner ads behind the iAdModel interface, with one BannerHolder per placeKey.
 * LoadAD, on the main thread, creates or reuses the holder for a placeKey. The holder builds a
 * LinearLayout holding an AdView, attaches it to the given view group or the activity's content
 * view, and requests an ad. AdListener callbacks set the holder's loading and loaded flags and
 * forward each event to every registered IAdListener; a loaded banner stays hidden until ShowAD
 * makes it visible. CloseAD and load failures destroy the AdView, and the next load builds a fresh
 * one. objectId is accepted but not used by any method here.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;
import t.sdk.tp.tool.ViewUtil;

public class AdmobBannerAd implements iAdModel {
    /**
     * Single shared instance; all holders live in its map.
     */
    private static final AdmobBannerAd instance = new AdmobBannerAd();
    /**
     * Keyed by placeKey, which is also used as the AdMob ad unit id. Entries are added in LoadAD
     * and never removed.
     */
    private Map<String, BannerHolder> holders = new HashMap<>();

    public static AdmobBannerAd getInstance() {
        return instance;
    }

    @Override
    public void ShowAD(Activity act, String placeKey, String objectId, ViewGroup contentView) {
        // Only logs; the call continues even when no library is ready.
        if (!AdManager.isAnyLibReady()) {
            DebugLog.logDebugTag("AdmobBannerAD", "RequireInterstitial: ");
        }

        // Checked on the caller's thread before the show is posted, so a banner that is not loaded
        // is silently not shown.
        if (!IsAdLoaded(placeKey, objectId)) {
            return;
        }

        AdManager.runOnMainThread(() -> {
            BannerHolder holder = getHolder(placeKey);
            if (holder != null && !holder.isShowing()) {
                holder.show(act, contentView);
            }
        });
    }

    /**
     * State for one placeKey. load() sets loading, and the AdListener clears it and sets loaded on
     * success. release() clears both flags and destroys the AdView, while the LinearLayout
     * container stays in its parent.
     */
    public class BannerHolder {
        private LinearLayout container;

        public String placeKey;
        public AdView adView;
        boolean loading = false;
        boolean loaded = false;
        boolean closing = false;

        public AdListener adListener = new AdListener() {
            // Captured at click and impression so onAdClosed can still report after release() has
            // nulled adView.
            ResponseInfo responseInfo;

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                responseInfo = adView.getResponseInfo();
                DebugLog.logInfo("onBannerClicked:" + placeKey);
                for (IAdListener listener : BannerHolder.this.listeners) {
                    listener.OnAdClick(placeKey, AdReportHelper.createReportInfo(placeKey, adView.getResponseInfo(), TpAdType.Banner));
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Acts only while close() has set closing, so close events that the SDK raises on
                // its own are ignored.
                if (closing) {
                    // The response info is read before release(), which destroys and nulls adView.
                    if (responseInfo == null) {
                        responseInfo = adView.getResponseInfo();
                    }

                    DebugLog.logInfo("onBannerClose:" + placeKey);
                    release();

                    for (IAdListener listener : BannerHolder.this.listeners) {
                        listener.OnAdClose(placeKey, responseInfo == null ? null : AdReportHelper.createReportInfo(placeKey, responseInfo, TpAdType.Banner), false);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                DebugLog.logInfo("onBannerFailed:" + placeKey + ",msg:" + loadAdError.getMessage());

                loading = false;

                // Hides the view and notifies listeners; release() then destroys the view, so the
                // next load() builds a new one.
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }

                for (IAdListener listener : BannerHolder.this.listeners) {
                    listener.OnAdFail(placeKey, loadAdError.getMessage());
                }
                release();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                responseInfo = adView.getResponseInfo();
                DebugLog.logInfo("onBannerShow:" + placeKey + " adinfo:" + responseInfo.toString());
                for (IAdListener listener : BannerHolder.this.listeners) {
                    listener.OnAdImpression(placeKey, AdReportHelper.createReportInfo(placeKey, adView.getResponseInfo(), TpAdType.Banner));
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                DebugLog.logInfo("onBannerLoaded" + placeKey);

                loading = false;
                loaded = true;
                // load() made the view visible for the request; hiding it here keeps the loaded
                // banner out of sight until show().
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }

                for (IAdListener listener : BannerHolder.this.listeners) {
                    if (listener != null) {
                        listener.OnAdLoad(placeKey, AdReportHelper.createReportInfo(placeKey, adView.getResponseInfo(), TpAdType.Banner));
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        };

        private List<IAdListener> listeners;

        public BannerHolder(Activity act, String id, IAdListener listener, ViewGroup content) {
            DebugLog.logInfo("onBannerCreate:" + id);

            // Later LoadAD calls for this placeKey reuse the holder and add their listener there.
            if(listeners == null) {
                listeners = new ArrayList<>();
            }
            if(listener != null && !listeners.contains(listener)){
                listeners.add(listener);
            }

            placeKey = id;
            createAdView(act, placeKey, content);
        }

        /**
         * The container parameter shadows the field: container is the caller's view group, while
         * this.container is the LinearLayout holding the AdView. act must be non-null because its
         * resources are read unconditionally. A previous LinearLayout is detached and emptied
         * first, so the holder keeps only one attached.
         */
        private void createAdView(Activity act, String placeKey, ViewGroup container) {
            ViewGroup target = container;
            if(target == null && act != null) {
                target = act.findViewById(android.R.id.content);
            }
            if (this.container != null) {
                ViewUtil.removeFromParent(this.container);
                this.container.removeAllViews();
                this.container = null;
            }

            // Create a LinearLayout. This layout will be used to hold the AdView.
            this.container =  new LinearLayout(act);
            this.container.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Create an AdView with the desired ad size and unique ad unit ID.
            adView = new AdView(act);


            // 获取屏幕宽度
            int screenWidth = act.getResources().getDisplayMetrics().widthPixels;

            // Full screen width, fixed 90dp height.
            AdSize adSize = new AdSize(ConvertUtils.px2dp(screenWidth), 90);
            // Example: a 1080 px wide screen at density 2.625 gives px2dp 411, so the request is
            // for 411 x 90 dp.
            adView.setAdSize(adSize);


            adView.setAdUnitId(placeKey);

            adView.setAdListener(adListener);

            // Width and bottom gravity are set only when the LinearLayout goes into the activity's
            // content view; a caller-supplied group keeps its own layout.
            if(container == null) {
                // Adjust the LinearLayout parameters and add the AdView to the layout.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = 0;
                adView.setLayoutParams(params);
            }

            this.container.addView(adView);

            // Keep the AdView hidden until it is shown.
            adView.setVisibility(View.GONE);
            target.addView(this.container);
        }

        /**
         * With a content group, the LinearLayout is moved into that group. Without one, the
         * AdView's layout params are reset to screen width at the bottom. In both cases the AdView
         * is then made visible.
         */
        public void show(Activity act, ViewGroup content){
            if(content != null) {
                ViewUtil.removeFromParent(this.container);
                content.addView(this.container);
            }

            if (adView != null) {

                if(content == null) {
                    // When the LinearLayout is about to be shown, adjust the visibility of the AdView.
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    params.bottomMargin = 0;
                    adView.setLayoutParams(params);
                }

                adView.setVisibility(View.VISIBLE);
            }
        }

        public boolean isShowing() {
            // Visibility is the only showing signal, so a view that load() made visible also
            // counts as showing while its request is pending.
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }

        public boolean isLoaded() {
            // False after release(), since adView is then null.
            return adView != null && loaded;
        }

        private void release() {
            loaded = false;
            loading = false;

            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
                ViewUtil.removeFromParent(adView);
                adView.destroy();
                adView = null;
            }
        }

        /**
         * Reuses the existing AdView, or rebuilds one if a failure or close released it; content
         * only matters in that rebuild.
         */
        public void load(Activity act, ViewGroup content) {
            DebugLog.logInfo("onBannerCallLoad: " + placeKey);
            loaded = false;
            loading = true;

            if (adView == null) {
                createAdView(act, placeKey, content);
            }

            adView.setVisibility(View.VISIBLE);

            // Listeners hear OnAdGroupLoadStart before the request is sent.
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(placeKey);
            }

            Bundle extras = new Bundle();
            // The "collapsible" extra with value "bottom" asks AdMob for a collapsible banner
            // anchored at the bottom.
            extras.putString("collapsible", "bottom");

            // Create the AdRequest.
            AdRequest adRequest =
                    new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
        }

        public void close() {
            // onAdClosed runs synchronously, so the flag is true only for this call and is reset
            // straight after.
            closing = true;
            adListener.onAdClosed();
            closing = false;
        }
    }

    /**
     * An unknown placeKey reports false, as it does for the loading and showing checks below.
     */
    @Override
    public boolean IsAdLoaded(String placeKey, String objectId) {
        BannerHolder holder = getHolder(placeKey);
        return holder != null && holder.isLoaded();
    }

    @Override
    public boolean IsADLoading(String placeKey, String objectId) {
        BannerHolder holder = getHolder(placeKey);
        return holder != null && holder.loading;
    }


    @Override
    public boolean IsAdShowing(String placeKey, String objectId) {
        BannerHolder holder = getHolder(placeKey);
        return holder != null && holder.isShowing();
    }

    /**
     * Posted to the main thread. A banner that is not visible is left alone, so its loaded state
     * survives.
     */
    @Override
    public void CloseAD(String placeKey, String objectId) {
        AdManager.runOnMainThread(() -> {
            BannerHolder holder = getHolder(placeKey);
            if (holder != null && holder.isShowing()) {
                holder.close();
            }
        });
    }

    /**
     * A request already in flight fails at once on the caller's thread with "ad is loading", and
     * nothing is posted. Otherwise a new holder is created (its constructor builds the AdView), or
     * the existing holder gains the listener if it is new, and load() starts the request.
     */
    @Override
    public void LoadAD(Activity act, String placeKey, String objectId, String customDataJson, ViewGroup content, IAdListener listener) {
        if (!AdManager.isAnyLibReady()) {
            DebugLog.logDebugTag("AdmobBannerAD", "RequireInterstitial: ");
        }

        if(IsADLoading(placeKey, objectId)){
            if (listener != null) {
                listener.OnAdFail(placeKey, "ad is loading");
            }
            return;
        }

        AdManager.runOnMainThread(() -> {
            BannerHolder holder = getHolder(placeKey);
            if (holder == null) {
                holder = new BannerHolder(act, placeKey, listener, content);
                holders.put(placeKey, holder);
            } else if (listener != null && !holder.listeners.contains(listener)) {
                holder.listeners.add(listener);
            }
            holder.load(act, content);
        });
    }

    /**
     * Returns null for a placeKey that was never loaded.
     */
    public BannerHolder getHolder(String id) {
        if (holders.containsKey(id)) {
            return holders.get(id);
        }
        return null;
    }
}
