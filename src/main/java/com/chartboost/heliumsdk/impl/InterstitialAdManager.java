/*
 * Adapts the IronSource LevelPlay interstitial API to the SDK's iAdModel interface. A singleton
 * keeps one InterstitialSlot per adKey. LoadAD creates or reuses the slot, whose load parses the
 * custom params JSON, stores the custom data under a fresh id, registers the slot's callback
 * object and starts an IronSource load. IronSource callbacks then update the slot's loading,
 * loaded, showing and closed flags and forward each event to the listeners on that slot. Readiness
 * is read from IronSource's single global interstitial state, not from per-slot flags, so every
 * existing slot reports the same readiness.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

public class InterstitialAdManager implements iAdModel {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Keyed by adKey only; every query in this class ignores adGroupKey.
     */
    private Map<String, InterstitialSlot> slots = new HashMap<>();
    @Override
    public boolean IsADLoading (String adKey, String adGroupKey) {
        InterstitialSlot slot = getSlot(adKey);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded (String adKey, String adGroupKey) {
        InterstitialSlot slot = getSlot(adKey);
        // isReady asks IronSource's global state, so this is true for any slot that exists once
        // any interstitial is ready, even if that slot never finished loading.
        return slot != null && slot.isReady();
    }

    @Override
    public boolean IsAdShowing (String adKey, String adGroupKey) {
        InterstitialSlot slot = getSlot(adKey);
        return slot != null && slot.showing;
    }

    @Override
    public void LoadAD(Activity activity, String adKey, String adGroupKey, String customParamsJson, ViewGroup viewGroup, IAdListener listener) {
        // Only logs when no ad library is ready; the load still goes ahead.
        if(!AdManager.isAnyLibReady()){
            DebugLog.logDebugTag("MaxInterstitialAD", "RequireRewardVideo: ");
        }

        // Returning here also skips adding the caller's listener, so a second caller that asks
        // while a load is in flight or an ad is ready gets no callbacks for it.
        if(IsAdLoaded(adKey, adGroupKey) || IsADLoading(adKey, adGroupKey))
            return;

        // The slot is created on the first call; later calls for the same adKey add their listener.
        InterstitialSlot slot = getSlot(adKey);
        if(slot == null){
            slot = new InterstitialSlot(adKey, listener);
            slots.put(adKey, slot);
        } else if(listener != null && !slot.listeners.contains(listener)) {
            slot.listeners.add(listener);
        }
        // load repeats the ready and loading checks itself.
        slot.load(customParamsJson);
    }

    @Override
    public void ShowAD(Activity activity, String adKey, String adGroupKey, ViewGroup viewGroup) {
        if(!AdManager.isAnyLibReady()){
            DebugLog.logDebugTag("MaxInterstitialAD", "RequireRewardVideo: ");
        }

        // When nothing is ready the call returns without notifying any listener.
        if(!IsAdLoaded(adKey, adGroupKey))
            return;

        InterstitialSlot slot = getSlot(adKey);
        if(slot != null){
            slot.show(activity);
        }
    }

    @Override
    public void CloseAD(String adKey, String adGroupKey)
    {

    }

    /**
     * Returns null for an adKey that has never been loaded, which every caller checks.
     */
    public InterstitialSlot getSlot(String adKey){
        if(slots.containsKey(adKey)) {
            return slots.get(adKey);
        }

        return null;
    }

    /**
     * Non-static inner class so its callbacks can reach the manager's customDataMap through
     * outerManager.
     */
    public class InterstitialSlot {
        public String adKey;
        private List<IAdListener> listeners;
        public boolean closed = false;
        public boolean loading = false;
        public boolean loaded = false;
        public boolean showing;
        public String customData;
        private String customDataKey;

        public InterstitialSlot(String adKey, IAdListener listener){
            this.adKey = adKey;
            // The field has no initializer, so this always creates the list here.
            if(listeners == null)
                listeners = new ArrayList<>();

            if(listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void load(String customParamsJson) {
            DebugLog.logDebugTag("MaxInterstitialAD", "Load() called with: key = ["+adKey+"], customDataJson = ["+customParamsJson+"]");
            if(this.isReady())
                return;

            if(loading)
                return;

            // Set before the asynchronous load starts so repeat LoadAD calls stop at the
            // IsADLoading check until onAdReady or onAdLoadFailed clears it.
            loading = true;
            loaded = false;

            // load custom params
            try {
                DebugLog.logDebugTag("MaxInterstitialAD", "Load: customDataJson:"+customParamsJson);
                // On malformed JSON the catch only prints the error, customData keeps its previous
                // value (null on the first load), and loading still continues. For
                // {"customData":"abc"} and adKey "k1", customData becomes "abck1"; userId is
                // parsed but only logged.
                JSONObject jsonObj = new JSONObject(customParamsJson);
                String userId = jsonObj.has("userId") ? jsonObj.getString("userId") : "";
                customData = jsonObj.has("customData") ? jsonObj.getString("customData") : "";
                customData += adKey;
                DebugLog.logDebugTag("MaxInterstitialAD", "SetCustomData customDataJson userId= ["+userId+"],customData=["+customData+"]");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for(IAdListener l : listeners) {
                l.OnAdGroupLoadStart(adKey);
            }

            // Each load stores its custom data under a new id, so callbacks read the value that
            // belongs to this load.
            customDataKey = AdUtils.generateId();
            setCustomData(customDataKey, customData);
            // The listener is registered before loading so the ready or failed callback reaches
            // this slot; IronSource holds one interstitial listener, so the slot that set it last
            // receives the callbacks.
            IronSource.setLevelPlayInterstitialListener(adListener);
            IronSource.loadInterstitial();
        }

        public boolean isReady() {
            try {
                // Any exception from IronSource is treated as not ready.
                return IronSource.isInterstitialReady();
            }catch(Exception e){
                return false;
            }
        }

        public void show(Activity activity) {
            if(!isReady())
                return;

            // Cleared only by reset (after onAdClosed) or by onAdShowFailed.
            showing = true;

            IronSource.setLevelPlayInterstitialListener(adListener);
            // Passes this load's custom data, such as "abck1", to IronSource as the dynamic user
            // id before showing.
            IronSource.setDynamicUserId(getCustomData(this.customDataKey));
            IronSource.showInterstitial();
        }

        /**
         * closed is left unchanged, so a duplicate close callback stays ignored until the next
         * onAdShowSucceeded re-arms it.
         */
        public void reset(){
            loaded = false;
            loading = false;
            showing = false;
        }

        private LevelPlayInterstitialListener adListener = new LevelPlayInterstitialListener() {

            @Override
            public void onAdReady(AdInfo adInfo) {
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdLoaded() called");
                loading = false;
                // loaded is informational; readiness checks go to IronSource instead.
                loaded = true;
                DebugLog.logInfo("onInterstitialLoadSuccess:"+adKey);

                if(adInfo != null) {
                    DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdLoaded: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                }

                // 第三方广告加载成功
                for(IAdListener l : listeners){
                    // The report info carries the custom data saved for this load's id.
                    l.OnAdLoad(adKey,AdInfoConverter.convert(adInfo,TpAdType.Interstitial, outerManager().getCustomData(customDataKey)));
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdFailed() called with: adError = ["+ironSourceError+"]");
                DebugLog.logInfo(String.format("onInterstitialLoadFailure:%s, error:%s", adKey, ironSourceError.getErrorMessage()));
                // loaded stays false from load, and the slot can be loaded again.
                loading = false;

                // 第三方广告加载失败
                for(IAdListener l : listeners){
                    l.OnAdFail(adKey,"adKey:"+adKey+" error:"+ironSourceError.toString());
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                // Re-arms onAdClosed so the close of this impression is reported once.
                closed = false;

                ThirdAdReportInfo reportAdInfo = AdInfoConverter.convert(adInfo,TpAdType.Interstitial, outerManager().getCustomData(customDataKey));
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: " + reportAdInfo);
                DebugLog.logInfo("onInterstitialStarted:"+adKey+"\n"+"AdInfo:"+ reportAdInfo);

                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                // 上报Show成功
                for(IAdListener l : listeners){
                    l.OnAdImpression(adKey, reportAdInfo);
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // Marking closed means a later onAdClosed is ignored, so listeners get
                // OnAdImpressionFaild but never OnAdClose for this attempt.
                closed = true;
                loading = false;
                showing = false;

                for(IAdListener l : listeners){
                    // Uses the converter overload without custom data.
                    l.OnAdImpressionFaild(adKey, AdInfoConverter.convert(adInfo,TpAdType.Interstitial), ironSourceError.getErrorMessage());
                }

                DebugLog.logInfo("onInterstitialPlaybackError:"+adKey+",error:"+ ironSourceError.getErrorMessage());
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // Suppresses a second close callback for the same impression.
                if(closed) {
                    DebugLog.logInfo("onInterstitialClosed:"+adKey+" is Already Closed!");
                    return;
                }

                closed = true;
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdClosed: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                // 上报关闭信息
                DebugLog.logInfo("onInterstitialClosed:"+adKey);
                for(IAdListener l : listeners){
                    l.OnAdClose(adKey,AdInfoConverter.convert(adInfo,TpAdType.Interstitial,  outerManager().getCustomData(customDataKey)), true);
                }
                // Runs after listeners are notified, so during OnAdClose IsAdShowing still reports
                // true.
                reset();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdPlayClicked:" + "[" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                DebugLog.logInfo("onInterstitialClicked:"+adKey);
                // 上报点击
                for(IAdListener l : listeners){
                    l.OnAdClick(adKey,AdInfoConverter.convert(adInfo,TpAdType.Interstitial,  outerManager().getCustomData(customDataKey)));
                }
            }
        };

        /**
         * Gives the anonymous listener access to the manager's custom data lookup.
         */
        final InterstitialAdManager outerManager() {
            return InterstitialAdManager.this;
        }
    }

    /**
     * Maps each generated load id to the custom data string stored by setCustomData.
     */
    private Map<String, String> customDataMap = new HashMap<>();
    private void setCustomData(String key, String customData) {
        DebugLog.logInfo("SetCustomData:" + key + "\n" + "customData:" + customData);
        customDataMap.put(key, customData);
    }

    private String getCustomData(String key) {
        return customDataMap.get(key);
    }
}
