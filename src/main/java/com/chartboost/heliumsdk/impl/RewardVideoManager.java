/*
 * IronSource rewarded videos are loaded through the manual-load API, and every load and show event
 * is handed on to the IAdListeners of the ad unit involved. LoadAD finds or creates the RewardSlot
 * for an adKey, and RewardSlot.load then parses the custom params, stores the custom data under a
 * fresh key in customDataMap, registers the slot's callback and asks IronSource to load.
 * IronSource calls back on that shared callback, which first forwards to
 * IronSourceAdState.rewardListener, then updates the slot's flags and builds a report info for
 * each listener through AdInfoConverter, attaching the slot's custom data. ShowAD goes ahead only
 * when IronSource reports a video available; the slot registers its callback again and passes its
 * custom data as the dynamic user id. IronSource keeps only one listener, so callbacks reach
 * whichever slot registered last.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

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

/**
 * IronSource rewarded video, loaded manually. The twin of InterstitialAdManager: one slot per
 * adKey, while readiness and the listener are shared by the whole SDK.
 */
public class RewardVideoManager implements iAdModel {
    /**
     * Created eagerly, so every caller of getInstance shares the same slots and customDataMap.
     */
    private static final RewardVideoManager instance = new RewardVideoManager();

    public static RewardVideoManager getInstance() {
        return instance;
    }

    /**
     * Keyed by adKey. The shown code only puts entries and never removes them, so a slot and its
     * listeners last as long as the manager.
     */
    private Map<String, RewardSlot> slots = new HashMap<>();
    @Override
    public boolean IsADLoading (String adKey, String adGroupKey) {
        // Reads the slot's own loading flag; adGroupKey is ignored, and an adKey with no slot
        // counts as not loading.
        RewardSlot slot = getSlot(adKey);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded (String adKey, String adGroupKey) {
        // False for an adKey that has no slot, even when IronSource has a video ready. Otherwise
        // this follows the global availability, whichever slot loaded the video.
        RewardSlot slot = getSlot(adKey);
        return slot != null && slot.isReady();
    }

    @Override
    public boolean IsAdShowing (String adKey, String adGroupKey) {
        RewardSlot slot = getSlot(adKey);
        // showing is set by show and cleared by a show failure or by reset after a close.
        return slot != null && slot.showing;
    }

    @Override
    public void LoadAD(Activity activity, String adKey, String adGroupKey, String customParamsJson, ViewGroup viewGroup, IAdListener listener) {
        // The check only logs; the load goes ahead either way.
        if(!AdManager.isAnyLibReady()){
            DebugLog.logDebugTag("ISRewardVideoAD", "RequireRewardVideo: ");
        }

        // Readiness is global, so this also blocks a reload while any rewarded video is ready.
        if(IsAdLoaded(adKey, adGroupKey) || IsADLoading(adKey, adGroupKey))
            return;

        // The slot is created on the first call; later calls add their listener.
        RewardSlot slot = getSlot(adKey);
        if(slot == null){
            slot = new RewardSlot(adKey, listener);
            slots.put(adKey, slot);
        } else if(listener != null && !slot.listeners.contains(listener)) {
            slot.listeners.add(listener);
        }
        // Reached for new and existing slots alike; load repeats the readiness and loading checks
        // itself.
        slot.load(customParamsJson);
    }

    @Override
    public void ShowAD(Activity activity, String adKey, String adGroupKey, ViewGroup viewGroup) {
        // As in LoadAD, this only logs and does not stop the show.
        if(!AdManager.isAnyLibReady()){
            DebugLog.logDebugTag("ISRewardVideoAD", "RequireRewardVideo: ");
        }

        // With no slot for adKey, nothing is shown, even if IronSource has a video available.
        if(!IsAdLoaded(adKey, adGroupKey))
            return;

        RewardSlot slot = getSlot(adKey);
        if(slot != null){
            slot.show(activity);
        }
    }

    /**
     * Does nothing. A slot's flags are cleared only by its own close callback.
     */
    @Override
    public void CloseAD(String adKey, String adGroupKey)
    {

    }

    /**
     * Returns null for an adKey that has no slot yet.
     */
    public RewardSlot getSlot(String adKey){
        if(slots.containsKey(adKey)) {
            return slots.get(adKey);
        }

        return null;
    }

    /**
     * Non-static, so the slot's callback can reach the manager's private custom data through
     * outerManager.
     */
    public class RewardSlot {
        public String adKey;
        private List<IAdListener> listeners;
        public boolean closed = false;
        /**
         * loading stays true from load until onAdReady or onAdLoadFailed. loaded is set on ready,
         * but the readiness checks use isReady, not loaded.
         */
        public boolean loading = false;
        public boolean loaded = false;
        public boolean showing;
        public String customData;
        private String customDataKey;

        public RewardSlot(String adKey, IAdListener listener){
            this.adKey = adKey;
            // listeners is always null at this point, so each slot starts with a fresh list. A
            // null listener leaves that list empty.
            if(listeners == null)
                listeners = new ArrayList<>();

            if(listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void load(String customParamsJson) {
            DebugLog.logDebugTag("ISRewardVideoAD", "Load() called with: key = ["+adKey+"], customDataJson = ["+customParamsJson+"]");
            if(this.isReady())
                return;

            // Stops a second loadRewardedVideo while one is still running for this slot.
            if(loading)
                return;

            loading = true;
            loaded = false;

            // load custom params
            try {
                DebugLog.logDebugTag("ISRewardVideoAD", "Load: customDataJson:"+customParamsJson);
                JSONObject jsonObj = new JSONObject(customParamsJson);
                // Missing keys become empty strings: {"userId":"u1"} with adKey "k1" gives
                // customData "k1". userId is only logged.
                String userId = jsonObj.has("userId") ? jsonObj.getString("userId") : "";
                // The adKey is always appended, e.g. customData "abc" and adKey "k1" give "abck1".
                // If parsing fails, customData keeps its previous value (null on a first load).
                customData = jsonObj.has("customData") ? jsonObj.getString("customData") : "";
                customData += adKey;
                DebugLog.logDebugTag("ISRewardVideoAD", "SetCustomData customDataJson userId= ["+userId+"],customData=["+customData+"]");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Listeners hear the load start before IronSource is asked, even when parsing failed.
            for(IAdListener l : listeners) {
                l.OnAdGroupLoadStart(adKey);
            }

            // A new key on every load ties the custom data to this load.
            customDataKey = AdUtils.generateId();
            // The key is kept after the load so that later callbacks attach this load's custom
            // data to their reports. The next load replaces it with a new key.
            setCustomData(customDataKey, customData);
            // Registered before loading so the load result reaches this slot.
            IronSource.setLevelPlayRewardedVideoManualListener(adListener);
            // The result comes back later through onAdReady or onAdLoadFailed on adListener.
            IronSource.loadRewardedVideo();
        }

        /**
         * Readiness comes from the shared IronSource rewarded video, not from this slot.
         */
        public boolean isReady() {
            try {
                return IronSource.isRewardedVideoAvailable();
            }catch(Exception e){
                // Any exception from the availability check counts as not ready.
                return false;
            }
        }

        public void show(Activity activity) {
            // Checked again because show can be called directly on a slot, without going through
            // ShowAD.
            if(!isReady())
                return;

            showing = true;

            // Registered again because another slot may have taken the shared listener since
            // this one loaded.
            IronSource.setLevelPlayRewardedVideoManualListener(adListener);
            // Sends the custom data stored for the current key, which has the adKey appended, for
            // example "abck1".
            IronSource.setDynamicUserId(getCustomData(this.customDataKey));
            IronSource.showRewardedVideo();
        }

        /**
         * closed and customDataKey are left as they are.
         */
        public void reset(){
            loaded = false;
            loading = false;
            showing = false;
        }

        /**
         * IronSource holds a single rewarded video listener, which replaces the one that
         * IronSourceAdState registered at init. Every callback is therefore handed on to
         * IronSourceAdState.rewardListener first, so readyAdInfo stays recorded.
         */
        private LevelPlayRewardedVideoManualListener adListener = new LevelPlayRewardedVideoManualListener() {
            // Cleared when a show opens or fails, set on reward, passed to listeners on close.
            boolean rewarded = false;

            @Override
            public void onAdReady(AdInfo adInfo) {
                // Forwarded first, so IronSourceAdState has recorded the ad before this slot's
                // listeners react.
                IronSourceAdState.rewardListener.onAdReady(adInfo);
                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdLoaded() called");
                loading = false;
                loaded = true;
                DebugLog.logInfo("onRewardedVideoLoadSuccess:"+adKey);

                if(adInfo != null) {
                    DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdLoaded: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                }

                for(IAdListener l : listeners){
                    // Each listener gets its own report info, built from the same adInfo and
                    // custom data.
                    l.OnAdLoad(adKey,AdInfoConverter.convert(adInfo,TpAdType.Reward, outerManager().getCustomData(customDataKey)));
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                IronSourceAdState.rewardListener.onAdLoadFailed(ironSourceError);
                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdFailed() called with: adError = ["+ironSourceError+"]");
                DebugLog.logInfo(String.format("onRewardedVideoLoadFailure:%s, error:%s", adKey, ironSourceError.getErrorMessage()));
                // Only loading is cleared, so a later LoadAD can try again.
                loading = false;

                for(IAdListener l : listeners){
                    l.OnAdFail(adKey,"adKey:"+adKey+" error:"+ironSourceError.toString());
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                IronSourceAdState.rewardListener.onAdOpened(adInfo);
                // Cleared so that the close event of this show is delivered rather than ignored.
                closed = false;
                rewarded = false;

                ThirdAdReportInfo reportAdInfo = AdInfoConverter.convert(adInfo,TpAdType.Reward, outerManager().getCustomData(customDataKey));
                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdPlayStart: " + reportAdInfo);
                DebugLog.logInfo("onRewardedVideoStarted:"+adKey+"\n"+"AdInfo:"+ reportAdInfo);

                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdPlayStart: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                for(IAdListener l : listeners){
                    l.OnAdImpression(adKey, reportAdInfo);
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                IronSourceAdState.rewardListener.onAdShowFailed(ironSourceError, adInfo);
                // Once closed is set, a close callback after the failed show is dropped; listeners
                // get OnAdImpressionFaild instead of OnAdClose.
                closed = true;
                rewarded = false;
                loading = false;
                showing = false;

                for(IAdListener l : listeners){
                    // This report uses the two-argument convert, so custom_data is an empty string
                    // here.
                    l.OnAdImpressionFaild(adKey, AdInfoConverter.convert(adInfo,TpAdType.Reward), ironSourceError.getErrorMessage());
                }

                DebugLog.logInfo("onRewardedVideoPlaybackError:"+adKey+",error:"+ ironSourceError.getErrorMessage());
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                IronSourceAdState.rewardListener.onAdRewarded(placement, adInfo);
                // Stays true until the next open or show failure, so onAdClosed reports the
                // reward.
                rewarded = true;
                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoonReward: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue() + " placement:" + placement);
                DebugLog.logInfo("onReward:"+adKey+",reward:true");
                for(IAdListener l : listeners){
                    l.OnReward(adKey,AdInfoConverter.convert(adInfo,TpAdType.Reward, outerManager().getCustomData(customDataKey)));
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                IronSourceAdState.rewardListener.onAdClosed(adInfo);
                // Drops a repeated close event for the same show.
                if(closed) {
                    DebugLog.logInfo("onRewardedVideoClosed:"+adKey+" is Already Closed!");
                    return;
                }

                closed = true;
                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdClosed: [" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                DebugLog.logInfo("onRewardedVideoClosed:"+adKey+" isRewarded:"+rewarded);
                for(IAdListener l : listeners){
                    l.OnAdClose(adKey,AdInfoConverter.convert(adInfo,TpAdType.Reward,  outerManager().getCustomData(customDataKey)), rewarded);
                }
                // reset() leaves closed set, so further close events stay ignored until the next
                // show opens.
                reset();
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                // Clicks change no slot state and are only forwarded and logged.
                IronSourceAdState.rewardListener.onAdClicked(placement, adInfo);
                DebugLog.logDebugTag("ISRewardVideoAD", "onRewardedVideoAdPlayClicked:" + "[" + adInfo.getAdNetwork() + "]" + "Price:" + adInfo.getRevenue());
                DebugLog.logInfo("onRewardedVideoClicked:"+adKey);
                for(IAdListener l : listeners){
                    l.OnAdClick(adKey,AdInfoConverter.convert(adInfo,TpAdType.Reward,  outerManager().getCustomData(customDataKey)));
                }
            }
        };

        /**
         * Gives the anonymous callback a name for the enclosing manager, whose customDataMap is
         * private.
         */
        final RewardVideoManager outerManager() {
            return RewardVideoManager.this;
        }
    }

    /**
     * Gains one entry per load, keyed by the generated id.
     */
    private Map<String, String> customDataMap = new HashMap<>();
    private void setCustomData(String key, String customData) {
        DebugLog.logInfo("SetCustomData:" + key + "\n" + "customData:" + customData);
        customDataMap.put(key, customData);
    }

    private String getCustomData(String key) {
        // Null for an unknown key; the report info then carries a null custom_data.
        return customDataMap.get(key);
    }
}
