/*
 * Manages medium-rectangle native ads, keeping one MrecAd per unit-and-group key in a shared map.
 * LoadAD and ShowAD post their work to the main thread through AdManager.runOnMainThread. LoadAD
 * creates or reuses an MrecAd, which builds its view if needed and then either requests an ad or
 * uses a cached one. The network listener sets nativeAd and the loaded flag, and ShowAD checks
 * them through IsAdLoaded. Showing binds the ad into the view, and a close or a load failure
 * releases both ad and view so that the next load rebuilds them.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import t.sdk.api.R;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

public class MrecAdManager implements iAdModel {
    public static final String logTag = "rr000O000oO0";

    /**
     * Created eagerly, so every caller of getInstance shares the same ads map.
     */
    private static final MrecAdManager instance = new MrecAdManager();
    public static MrecAdManager getInstance() {
        return instance;
    }

    /**
     * The key is adUnitId concatenated with adGroup, and getAd looks entries up with that same
     * concatenation.
     */
    private Map<String, MrecAd> ads = new HashMap<>();
    @Override
    public void LoadAD(final Activity activity,final String adUnitId, final String adGroup, final String customDataJson, final ViewGroup adContainer, final IAdListener iAdListener) {
        // Only logs; loading continues whether or not a library is ready.
        if (!AdManager.isAnyLibReady())
            DebugLog.logDebugTag(logTag, "RequireMrec: ");

        // Checked on the caller's thread before posting, so a second LoadAD during a load fails at
        // once with "ad is loading" instead of being queued.
        if(IsADLoading(adUnitId,adGroup)){
            if (iAdListener != null)iAdListener.OnAdFail(adUnitId, "ad is loading");
            return;
        }
        AdManager.runOnMainThread(() -> {
            DebugLog.logDebugTag(logTag, "Load: customDataJson:" + customDataJson);

            // Becomes the "customData" value when present, or "layout_mrec" if the JSON fails to
            // parse; otherwise it keeps this initial value.
            String layoutName = "";
            if (!AdUtils.isEmpty(customDataJson))
            {
                try{
                    JSONObject cfg = new JSONObject(customDataJson);
                    if (cfg.has("customData")){
                        layoutName = cfg.getString("customData");
                    }
                }catch (JSONException e){
                    layoutName = "layout_mrec";
                }
            }

            // A reused MrecAd gets the new listener appended, with duplicates skipped so each
            // listener hears each event once, and is then reloaded; its existing view is kept
            // unless release cleared it.
            MrecAd mrecAd = getAd(adUnitId, adGroup);
            if (mrecAd == null){
                 mrecAd = new MrecAd(activity, adUnitId, adContainer, iAdListener, layoutName);
                 ads.put(adUnitId + adGroup, mrecAd);
            } else if (iAdListener != null && !mrecAd.listeners.contains(iAdListener)){
                 mrecAd.listeners.add(iAdListener);
            }
            mrecAd.load(activity, adContainer, layoutName);
        });
    }

    @Override
    public void ShowAD(final Activity activity,final String adUnitId, final String adGroup, final ViewGroup adContainer) {
        if (!AdManager.isAnyLibReady())
            DebugLog.logDebugTag(logTag, "RequireMrec: ");

        // Returns silently when nothing is loaded, and no listener is told.
        if(!IsAdLoaded(adUnitId, adGroup))
            return;
        AdManager.runOnMainThread(() -> {
            MrecAd mrecAd = getAd(adUnitId, adGroup);
            // Skipped while already visible so the same ad is not bound a second time.
            if (mrecAd!= null && !mrecAd.isShowing())
                mrecAd.show(activity, adContainer);
        });
    }

    /**
     * Holds one loader, one ad and one view; loading and loaded track the request state that the
     * outer IsADLoading and IsAdLoaded read.
     */
    public class MrecAd {
        public NativeAd nativeAd;
        public ATNative nativeLoader;
        public ATNativeAdView adView;
        public String adUnitId;
        private ConstraintLayout container;
        private int width;
        private int height;
        private ATAdInfo adInfo;
        private List<IAdListener> listeners;
        boolean loading = false;
        boolean loaded = false;

        public MrecAd(Activity activity, String adUnitId, ViewGroup adContainer, IAdListener iAdListener, String layoutName){
            // Always true for a fresh instance, since the field has no initializer; adds are
            // null-guarded, so the list never holds null.
            if (listeners == null)
                listeners = new ArrayList<>();
            if (iAdListener != null && !listeners.contains(iAdListener)){
                listeners.add(iAdListener);
            }
            this.adUnitId = adUnitId;
            createView(activity, adContainer, layoutName);
        }

        public void createView(Activity activity, ViewGroup adContainer, String layoutName){
            DebugLog.logInfo("onMrecCreate:" + adUnitId);

            // Falls back to the activity's content root when no container is given.
            ViewGroup parent = adContainer;
            if (adContainer == null && activity != null){
                parent = activity.findViewById(android.R.id.content);
            }

            // The loader reports results to networkListener.
            nativeLoader = new ATNative(activity, adUnitId, networkListener);

            int layoutId = ResourceUtils.getLayoutIdByName(layoutName);
            boolean isPrivateLayout = layoutId > 0;
            // fall back to the bundled layout when no custom layout was found
            layoutId = isPrivateLayout ? layoutId : R.layout.layout_mrec;

            // Detaches any earlier container before inflating a new one, so rebuilding after
            // release leaves no stale view attached.
            ViewUtil.removeFromParent(container);
            container = (ConstraintLayout) ViewUtils.layoutId2View(layoutId);
            // A custom layout must contain views with ids native_root and native_info_root, since
            // this and show look them up without a null check.
            adView = container.findViewById(R.id.native_root);
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (!isPrivateLayout) {
                // default layout: 16:11 card across the screen width minus margins
                int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                int padding = ViewUtil.dp2px(activity, 40);
                width = screenWidth - padding;
                height  = (int)(width * 11f / 16f);
                // The status-bar height is added only when the card sits on the activity's content
                // root.
                height += adContainer == null ? ViewUtil.getStatusBarHeight(activity) : 0;

                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) adView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                adView.setLayoutParams(lp);
            }

            // Kept hidden until show makes it visible.
            adView.setVisibility(View.GONE);
            parent.addView(container);
        }

        public void load(Activity activity, ViewGroup adContainer, String layoutName){
            DebugLog.logInfo("onMrecCallLoad:" + adUnitId);

            // Flags are reset before the start event so IsAdLoaded reads false during the request.
            loaded = false;
            loading = true;
            if (adView == null)
                createView(activity, adContainer, layoutName);
            adView.setVisibility(View.GONE);
            for (IAdListener listener: listeners)
                listener.OnAdGroupLoadStart(adUnitId);

            // With a valid cache, onNativeAdLoaded runs synchronously here, so OnAdLoad can fire
            // before load returns.
            List<ATAdInfo> adCaches = nativeLoader.checkValidAdCaches();
            if (CollectionUtils.isEmpty(adCaches)) {
                Map<String, Object> localMap = new HashMap<>();
                // Width and height are only set on the default-layout path, so for a custom layout
                // they are still 0 here.
                localMap.put("key_width", width);
                localMap.put("key_height", height);
                nativeLoader.setLocalExtra(localMap);
                nativeLoader.makeAdRequest();
            }else {
                networkListener.onNativeAdLoaded();
            }
        }
        public boolean isAdLoaded(){
            // Both checks are needed: release nulls nativeAd without clearing loaded.
            return this.nativeAd != null && this.loaded;
        }

        public void reload(){
            nativeLoader.makeAdRequest();
        }
        public boolean isShowing(){
            // A visible adView is what counts as showing; it is null after release.
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }

        private ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                DebugLog.logInfo("onMrecLoaded:" + adUnitId);
                nativeAd = nativeLoader.getNativeAd();
                loading = false;

                // When the loader returns no ad, another request is made and loaded stays false.
                if (nativeAd == null){
                    DebugLog.logInfo("onMrecLoaded: NativeAd is null");
                    reload();
                    return;
                }
                loaded = true;

                for (IAdListener listener: listeners)
                {
                    if (listener != null)
                        listener.OnAdLoad(adUnitId, AdInfoConverter.convert(nativeAd.getAdInfo()));
                }
            }

            // Releases the ad and the view, so the next load rebuilds them through createView
            // because adView is null.
            private void handleFailure(String message){
                DebugLog.logInfo("onMrecFailed:" + adUnitId + ",msg:" + message);
                loading = false;
                for (IAdListener listener: listeners)
                    listener.OnAdFail(adUnitId, message);
                release();
            }
            @Override
            public void onNativeAdLoadFail(AdError adError) {
                handleFailure(adError.getDesc());
            }
        };

        private ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                // close() passes null, so this falls back to the info recorded by the last
                // impression or click, which is null if neither happened.
                if (entity == null)entity = adInfo;
                DebugLog.logInfo("onMrecClose:" + adUnitId);
                // Released before notifying, so listeners already see IsAdShowing as false.
                release();
                for (IAdListener listener: listeners)
                    listener.OnAdClose(adUnitId, entity == null ? null : AdInfoConverter.convert(entity), false);
            }
        };

        private ATNativeEventListener eventListener = new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                // Stored so a later close without info can still report this ad.
                adInfo = entity;
                DebugLog.logInfo("onMrecShow:" + adUnitId);
                for (IAdListener listener: listeners)
                    listener.OnAdImpression(adUnitId, AdInfoConverter.convert(entity));
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                adInfo = entity;
                DebugLog.logInfo("onMrecClicked:" + adUnitId);
                for (IAdListener listener: listeners)
                    listener.OnAdClick(adUnitId, AdInfoConverter.convert(entity));
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {

            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {

            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {

            }
        };

        /**
         * The ad is cleared from the view before either is destroyed; nulling both makes isShowing
         * and isAdLoaded false.
         */
        private void release(){
            loading = false;
            if (nativeAd != null){
                if (adView != null)
                    nativeAd.clear(adView);
                nativeAd.destory();
                nativeAd = null;
            }

            if (adView != null){
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
                adView.destory();
                adView = null;
            }
        }

        public void show(Activity activity, ViewGroup adContainer){
            // With no container, the card stays wherever createView attached it.
            if (adContainer != null)
            {
                ViewUtil.removeFromParent(container);
                adContainer.addView(container);
            }
            if (adView != null)
                adView.setVisibility(View.VISIBLE);

            if (nativeAd != null){
                // Listeners are attached at show time, so impression, click and close events only
                // arrive after show.
                nativeAd.setNativeEventListener(eventListener);
                nativeAd.setDislikeCallbackListener(dislikeListener);

                ATNativePrepareInfo prepareInfo = new ATNativePrepareInfo();
                View infoRoot = adView.findViewById(R.id.native_info_root);
                // Self-rendered ads get their material bound into the info root and the close
                // button shown; express ads are drawn by the SDK, so the info root is hidden.
                if (!nativeAd.isNativeExpress()){
                    TopOnMgr.bindAdMaterial(activity, nativeAd.getAdMaterial(), infoRoot, prepareInfo);
                    nativeAd.renderAdContainer(adView, infoRoot);
                    View closeView = infoRoot.findViewById(R.id.btn_close);
                    if (closeView != null){
                        closeView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    infoRoot.setVisibility(View.GONE);
                    nativeAd.renderAdContainer(adView, null);
                }
                // prepareInfo is filled by bindAdMaterial for self-rendered ads and stays empty
                // for express ones.
                nativeAd.prepare(adView, prepareInfo);
            }
        }

        public void close(){
            // Routes through the dislike listener so a programmatic close releases the ad and
            // notifies OnAdClose just like the close button.
            dislikeListener.onAdCloseButtonClick(adView,null);
        }
    }

    @Override
    public void CloseAD(String adUnitId, String adGroup) {
        AdManager.runOnMainThread(()->{
            MrecAd mrecAd = getAd(adUnitId, adGroup);
            // Only a visible ad is closed; calling CloseAD on a hidden one does nothing and sends
            // no OnAdClose.
            if (mrecAd != null && mrecAd.isShowing())
                mrecAd.close();
        });
    }


    @Override
    public boolean IsAdLoaded(String adUnitId, String adGroup) {
        MrecAd mrecAd = getAd(adUnitId, adGroup);
        return mrecAd != null && mrecAd.isAdLoaded();
    }

    @Override
    public boolean IsAdShowing(String adUnitId, String adGroup) {
        MrecAd mrecAd = getAd(adUnitId, adGroup);
        return mrecAd != null && mrecAd.isShowing();
    }

    @Override
    public boolean IsADLoading(String adUnitId, String adGroup) {
        MrecAd mrecAd = getAd(adUnitId, adGroup);
        // Reads the flag set in load and cleared by a result, a failure or release.
        return mrecAd != null && mrecAd.loading;
    }

    public MrecAd getAd(String adUnitId, String adGroup){
        // Returns null for unknown keys, which each caller checks before use.
        if (ads.containsKey(adUnitId + adGroup))
            return ads.get(adUnitId + adGroup);
        return null;
    }
}
