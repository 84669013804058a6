/*
 * Manages banner ads through the MAX SDK, keeping one BannerAd per adKey in a process-wide
 * singleton. LoadAD creates or reuses the BannerAd for a key on the main thread and starts a load.
 * ShowAD and CloseAD later act on that same object, and only when MAX is initialized and the
 * banner is in the right state. Each BannerAd wraps a MaxAdView in its own LinearLayout container
 * attached to a root view, and its listener turns MAX callbacks into IAdListener calls on the
 * registered listeners. Load progress lives in two flags on the BannerAd, while showing is read
 * from the view's visibility.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.tool.ViewUtil;

public class BannerAdManager implements iAdModel {

    /**
     * Eagerly created, so every caller of getInstance shares the same banners map.
     */
    private static final BannerAdManager instance = new BannerAdManager();
    public static BannerAdManager getInstance(){
        return instance;
    }

    /**
     * One BannerAd per adKey, which is also used as its MAX ad unit id. adGroupKey is never used as
     * a key.
     */
    private Map<String, BannerAd> banners = new HashMap<>();



    /**
     * Does nothing until MAX is initialized. The lookup runs on the main thread and closes only a
     * banner that is currently visible; close destroys the view and notifies the listeners.
     */
    @Override
    public void CloseAD(String adKey, String adGroupKey) {

        if(!MaxMgr.hasInited()) return;

        AdManager.runOnMainThread(()->{
            BannerAd bannerAd = getBanner(adKey);
            if(bannerAd != null){
                if(bannerAd.isShowing())bannerAd.close();
            }
        });
    }

    /**
     * Reads the flag that load sets and that the load callbacks or release clear; unlike
     * IsAdLoaded it does not check MAX initialization.
     */
    @Override
    public boolean IsADLoading(String adKey, String adGroupKey) {
        BannerAd bannerAd = getBanner(adKey);
        if(bannerAd != null){
            return bannerAd.loading;
        }
        return false;
    }

    @Override
    public boolean IsAdLoaded(String adKey, String adGroupKey) {
        // Returning false here before initialization also turns ShowAD into a no-op.
        if(!MaxMgr.hasInited()) return false;
        BannerAd bannerAd = getBanner(adKey);
        if(bannerAd != null){
            return bannerAd.isLoaded();
        }
        return false;
    }

    @Override
    public boolean IsAdShowing(String adKey, String adGroupKey) {
        BannerAd bannerAd = getBanner(adKey);
        if(bannerAd != null){
            return bannerAd.isShowing();
        }
        return false;
    }
    /**
     * Fails at once through cb when MAX is not initialized. Otherwise a load starts only when the
     * banner for adKey is neither loaded nor loading. That check runs on the caller's thread,
     * while creation and loading run on the main thread. When the load is skipped, cb is not
     * registered and receives no callback.
     */
    @Override
    public void LoadAD(Activity actContext, String adKey, String adGroupKey, String customDataJson, ViewGroup bannerRoot, IAdListener cb) {

        if(!MaxMgr.hasInited()){
            DebugLog.logDebugTag("MaxBannerAD","RequireBanner: ");
            if(cb!=null)cb.OnAdFail(adKey,"Max Not Inited");
            return;
        }
        if(!IsAdLoaded(adKey,adGroupKey) && !IsADLoading(adKey,adGroupKey)){
            AdManager.runOnMainThread(()->{
                BannerAd bannerAd = getBanner(adKey);
                if(bannerAd == null){
                    // The new BannerAd builds its view and attaches it, hidden, to bannerRoot or
                    // to the activity content view.
                    bannerAd = new BannerAd(actContext,adKey,cb,bannerRoot);
                    banners.put(adKey,bannerAd);
                }else if(cb != null && !bannerAd.listeners.contains(cb)){
                    // A callback passed later for the same adKey joins the listeners.
                    bannerAd.listeners.add(cb);
                }
                // load clears loaded first, so a banner whose earlier load failed or was released
                // is loaded again here.
                bannerAd.load(actContext,bannerRoot);
            });
        }
    }

    @Override
    public void ShowAD(Activity actContext, String adKey, String adGroupKey, ViewGroup bannerRoot) {

        // Only logs; the IsAdLoaded check below returns false when MAX is not initialized, so
        // nothing is shown.
        if(!MaxMgr.hasInited()){
            DebugLog.logDebugTag("MaxBannerAD","RequireInterstitial: ");
        }

        if(!IsAdLoaded(adKey,adGroupKey)){
            return;
        }

        AdManager.runOnMainThread(()->{
            BannerAd bannerAd = getBanner(adKey);
            if(bannerAd != null){
                if(!bannerAd.isShowing()){
                    bannerAd.show(actContext,bannerRoot);
                }
            }
        });
    }
    /**
     * Returns null for an unknown adKey.
     */
    public BannerAd getBanner(String adKey){
        if(banners.containsKey(adKey)){
            return banners.get(adKey);
        }
        return null;
    }

    /**
     * Holds one MaxAdView for one ad unit together with the listeners registered for it; the
     * manager calls its load, show and close from runnables posted with runOnMainThread.
     */
    public class BannerAd {
        private LinearLayout container;
        public MaxAdView adView;
        public String adUnitId;
        private List<IAdListener> listeners;
        boolean loading = false;
        boolean loaded = false;
        /**
         * The adListener field initializer runs before this body, so createAdView can already hand
         * it to the new view.
         */
        public BannerAd(Activity actContext, String unitId,IAdListener adListener,ViewGroup bannerRoot){
            DebugLog.logInfo("onBannerCreate:"+unitId);
            if(listeners == null)listeners = new ArrayList<>();
            if(adListener != null && !listeners.contains(adListener))listeners.add(adListener);
            adUnitId = unitId;
            createAdView(actContext,unitId,bannerRoot);
        }
        /**
         * Uses the activity content view when no root is given. The old container is detached
         * before a new one replaces it, so rebuilding after release does not stack containers. The
         * view starts GONE and becomes visible only in show.
         */
        private void createAdView(Activity actContext, String unitId,ViewGroup viewGroup){

            ViewGroup root = viewGroup;
            if(viewGroup == null && actContext!= null){
                root = actContext.findViewById(android.R.id.content);
            }
            ViewUtil.removeFromParent(container);
            container = new LinearLayout(actContext);
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            adView = new MaxAdView( adUnitId, MaxMgr.inst,actContext );
            adView.setListener( adListener );

            // For example, if dp2px(40) gives 110 on a 1080-pixel-wide screen, the banner is 970
            // px wide, with the 20dp left margin below centring it.
            int width =actContext.getResources().getDisplayMetrics().widthPixels- ViewUtil.dp2px(actContext,20*2);      // 通过这行代码完成横幅宽度的设置
            int height = ViewUtil.dp2px(actContext,48);

            // without an explicit root the banner sits on the content view and needs room for the bottom inset
            int paddingBottom = 0;
            if(viewGroup == null){
                paddingBottom = ViewUtil.getNavigationBarHeight(actContext);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height+paddingBottom);

            lp.gravity = Gravity.BOTTOM;
            lp.leftMargin = ViewUtil.dp2px(actContext,20);
            lp.bottomMargin = 0;
            adView.setLayoutParams( lp );

            container.addView(adView);
            adView.setVisibility(View.GONE);
            root.addView(container);
        }
        /**
         * Moves the container into bannerRoot when one is given; otherwise it stays where
         * createAdView put it. The size is recomputed the same way as in createAdView, adding the
         * navigation bar height to the 48dp only when bannerRoot is null. VISIBLE is what
         * isShowing reads, and auto refresh, stopped by load, restarts here.
         */
        public void show(Activity actContext, ViewGroup bannerRoot){
            if(bannerRoot != null){
                ViewUtil.removeFromParent(container);
                bannerRoot.addView(container);
            }

            if(adView != null){
                int width =actContext.getResources().getDisplayMetrics().widthPixels- ViewUtil.dp2px(actContext,20*2);      // 通过这行代码完成横幅宽度的设置
                int height = ViewUtil.dp2px(actContext,48);
                int paddingBottom = 0;
                if(bannerRoot == null){
                    paddingBottom = ViewUtil.getNavigationBarHeight(actContext);
                }
                LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(width, height+paddingBottom);

                lp.gravity = Gravity.BOTTOM;
                lp.leftMargin = ViewUtil.dp2px(actContext,20);
                lp.bottomMargin = 0;
                adView.setLayoutParams( lp );


                adView.setVisibility(View.VISIBLE);
                adView.startAutoRefresh();
            }
        }
        /**
         * Showing means the view exists and is VISIBLE, so a view hidden by load or destroyed by
         * release counts as not showing.
         */
        public boolean isShowing(){
            return adView!=null && adView.getVisibility()==View.VISIBLE;
        }
        public boolean isLoaded(){
            return adView!=null && loaded;
        }
        /**
         * Clears both flags and destroys the MaxAdView, nulling it so the next load builds a fresh
         * view through createAdView. The listeners and the container are kept, so listeners
         * registered earlier still get later callbacks.
         */
        private void release(){

            loaded = false;
            loading = false;

            if(adView != null){

                adView.setVisibility(View.GONE);

                adView.removeAllViews();

                ViewUtil.removeFromParent(adView);

                adView.destroy();
                adView = null;
            }

        }
        /**
         * Marks loading before telling listeners the load has started, then hides the view and
         * stops auto refresh, so the loaded ad stays hidden until show.
         */
        public void load(Activity actContext, ViewGroup bannerRoot ){

            DebugLog.logInfo("onBannerCallLoad: "+adUnitId);
            loaded = false;
            loading = true;

            if(adView == null){
                createAdView(actContext,adUnitId,bannerRoot);
            }

            adView.setVisibility(View.GONE);



            for(IAdListener cb : listeners){
                cb.OnAdGroupLoadStart(adUnitId);
            }
            adView.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );
            adView.stopAutoRefresh();
            adView.loadAd();
        }

        /**
         * Goes through onAdHidden with a null ad, which falls back to lastAd for the report info.
         */
        public void close(){
            adListener.onAdHidden(null);
        }

        public MaxAdViewAdListener adListener =  new MaxAdViewAdListener()
        {
            // Last ad passed to onAdDisplayed or onAdClicked; onAdHidden uses it when it is given
            // no ad.
            MaxAd lastAd;
            @Override
            public void onAdLoaded(final MaxAd ad) {
                DebugLog.logInfo("onBannerLoaded"+adUnitId);
                loading=false;
                loaded = true;

                // While the banner is visible, a new load only updates the flags; OnAdLoad is sent
                // only for a hidden banner.
                if(isShowing()) return;

                if(adView!=null){
                    adView.setVisibility(View.GONE);
                }

                for(IAdListener cb:listeners){
                    if(cb != null){
                        cb.OnAdLoad(adUnitId, MaxReportHelper.createReportInfo(ad));
                    }
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // The adUnitId parameter shadows the field, so the outer instance's id is named
                // explicitly in this method.
                DebugLog.logInfo("onBannerFailed:"+BannerAd.this.adUnitId+",msg:"+error.getMessage());
                loading=false;
                if(adView!=null)adView.setVisibility(View.GONE);
                for(IAdListener cb : listeners){
                    cb.OnAdFail(BannerAd.this.adUnitId,error.getMessage());
                }
                // After a failure loaded stays false and the view is destroyed, so a later LoadAD
                // passes its check and rebuilds the view.
                release();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
            {

            }

            @Override
            public void onAdDisplayed(final MaxAd ad)
            {

                lastAd = ad;

                // Impressions are reported only while the view is VISIBLE; a display that arrives
                // while it is hidden is only logged.
                if(!isShowing()){
                    DebugLog.logInfo("onBannerShow: not realy show " +BannerAd.this.adUnitId + " adinfo:"+ad.toString());
                    return;
                }
                DebugLog.logInfo("onBannerShow:"+BannerAd.this.adUnitId + " adinfo:"+ad.toString());
                for(IAdListener cb:listeners){
                    cb.OnAdImpression(BannerAd.this.adUnitId, MaxReportHelper.createReportInfo(ad));
                }
            }

            @Override
            public void onAdHidden(MaxAd ad)
            {
                // A null ad comes from close; if nothing was displayed or clicked yet, lastAd is
                // also null and listeners get null report info.
                if(ad == null)ad = lastAd;
                DebugLog.logInfo("onBannerClose:"+BannerAd.this.adUnitId);
                release();

                for(IAdListener cb:listeners){
                    cb.OnAdClose(BannerAd.this.adUnitId, ad == null ? null : MaxReportHelper.createReportInfo(ad),false);
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad)
            {
                lastAd = ad;
                DebugLog.logInfo("onBannerClicked:"+BannerAd.this.adUnitId);
                for(IAdListener cb:listeners){
                    cb.OnAdClick(BannerAd.this.adUnitId, MaxReportHelper.createReportInfo(ad));
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {}

            @Override
            public void onAdCollapsed(MaxAd ad) {}
        };

    }
}
