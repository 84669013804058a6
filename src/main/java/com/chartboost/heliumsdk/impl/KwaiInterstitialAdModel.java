/*
 * Holds one interstitial slot per ad key, loads and shows ads through the Kwai SDK, and passes the
 * SDK's callbacks on to each slot's registered IAdListener objects. LoadAD makes or reuses a slot,
 * adds the caller's listener and calls AdSlot.loadAd, which stores the request's custom data under
 * a fresh id and asks KwaiAD to load with the slot's own ADListener. Those callbacks set the
 * slot's loading, showing and closed flags and attach the stored custom data to each report.
 * ShowAD only reaches KwaiAD.ShowAd when the SDK says the key is ready. Every public check first
 * returns early while Kwai is not initialised.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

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

import tp.ad.kwai.api.KwaiAD;
import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.AdFormat;
import tp.ad.kwai.model.KwaiAdInfo;

public class KwaiInterstitialAdModel implements iAdModel {
    /**
     * Single shared instance, so all callers see the same slots and custom-data entries.
     */
    private static final KwaiInterstitialAdModel INSTANCE = new KwaiInterstitialAdModel();
    /**
     * Maps an ad key to its slot; a key gets a slot on its first LoadAD and keeps it afterwards.
     */
    private Map<String, AdSlot> adSlots = new HashMap<>();
    /**
     * Maps the id made on each load to that load's custom data, which the callbacks read back when
     * they build reports.
     */
    private Map<String, String> customDataMap = new HashMap<>();

    /**
     * Inner (non-static) class, so its loads and callbacks write into the outer instance's
     * custom-data map.
     */
    public class AdSlot {
        public String adKey;
        public String customData;
        private String customDataKey;
        private List<IAdListener> listeners;
        public boolean isClosed = false;
        public boolean isLoading = false;
        public boolean isLoaded = false;
        public boolean isShowing;

        /**
         * The first listener is registered here, when the slot is created. LoadAD calls for an
         * existing key with a different listener add it to the slot.
         */
        public AdSlot(String adKey, IAdListener listener) {
            this.adKey = adKey;
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void loadAd(String customDataJson) {
            DebugLog.logDebugTag("KwaiInterstitialAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");

            // Readiness comes from the SDK, not from isLoaded, so an ad the SDK already holds is
            // not fetched again and no listener is told.
            if (isAdReady() || isLoading) return;
            // A load while this slot's ad is on screen fails at once through the slot's own
            // failure callback with code 9999, which calls OnAdFail on each listener and clears
            // isLoading.
            if(isShowing) {
                ADError adError = new ADError(9999, "Ad Is Showing");
                adListener.OnAdLoadFailed(adKey,adError);
                return;
            }
            isLoading = true;
            isLoaded = false;
            String userId = "";
            try {
                DebugLog.logDebugTag("KwaiInterstitialAD", "Load: customDataJson:" + customDataJson);
                JSONObject jsonObject = new JSONObject(customDataJson);
                if (jsonObject.has("userId")) {
                    userId = jsonObject.getString("userId");
                }
                // Custom data is the JSON value with the ad key appended, e.g. customData "abc"
                // and key "k1" give "abck1"; with no customData field it is just "k1".
                customData = jsonObject.has("customData") ? jsonObject.getString("customData") : "";
                customData += adKey;
                DebugLog.logDebugTag("KwaiInterstitialAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Listeners hear OnAdGroupLoadStart before the SDK request is made.
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(this.adKey);
            }
            // A new id on every load means later callbacks report the custom data of this slot's
            // latest load.
            customDataKey = AdUtils.generateId();
            setCustomData(customDataKey, customData);
            KwaiAD.getInstance().LoadAd(AdFormat.INTERSTITIAL, adKey, adListener);
        }

        /**
         * Any exception from the SDK counts as not ready.
         */
        public boolean isAdReady() {
            try {
                return KwaiAD.getInstance().IsReady(adKey);
            }catch (Exception e) {
                return false;
            }
        }

        /**
         * Sets isShowing before the SDK call so a load attempted during the show is refused;
         * nothing happens if the ad is not ready.
         */
        public void showAd(Activity context) {
            if (isAdReady()) {
                isShowing = true;
                KwaiAD.getInstance().ShowAd(adKey);
            }
        }


        /**
         * Clears the state flags but leaves isClosed alone, so a repeated close callback is still
         * ignored.
         */
        public void reset() {
            isLoaded = false;
            isLoading = false;
            isShowing = false;
        }

        /**
         * One callback object per slot: each method uses this slot's adKey and ignores the SDK's
         * string argument.
         */
        private ADListener adListener = new ADListener() {
            // Set by OnAdReward and cleared when a show starts or fails, so OnAdClose reports
            // whether this show earned a reward.
            boolean isRewarded = false;

            @Override
            public void OnAdLoaded(String s, KwaiAdInfo kwaiAdInfo) {
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdLoaded() called");
                isLoading = false;
                isLoaded = true;
                DebugLog.logInfo("onInterstitialLoadSuccess:" + adKey);
                if (kwaiAdInfo != null) {
                    DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdLoaded: [" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                }
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(adKey, KwaiReportUtil.createReportInfo(kwaiAdInfo, TpAdType.Interstitial, getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdLoadFailed(String s, ADError adError) {
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdFailed() called with: adError = [" + adError + "]");
                DebugLog.logInfo(String.format("onInterstitialLoadFailure:%s, error:%s", adKey, adError.desc));
                isLoading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, "adKey" + ":" + adKey + " error:" + adError.toString());
                }
            }

            @Override
            public void OnAdShow(String s, KwaiAdInfo kwaiAdInfo) {
                // Re-arms the close guard for this show.
                isClosed = false;
                ThirdAdReportInfo info = KwaiReportUtil.createReportInfo(kwaiAdInfo, TpAdType.Interstitial, getCustomData(customDataKey));
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdPlayStart: " + info);
                DebugLog.logInfo("onInterstitialStarted:" + adKey + "\n" + "AdInfo:" + info);
                isRewarded = false;
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdPlayStart: [" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adKey, info);
                }
            }

            @Override
            public void OnAdClick(String s, KwaiAdInfo kwaiAdInfo) {
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdPlayClicked:" + "[" + kwaiAdInfo.getAdNetwork() + "]" + " Price:" + kwaiAdInfo.price);
                DebugLog.logInfo("onInterstitialClicked:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adKey, KwaiReportUtil.createReportInfo(kwaiAdInfo, TpAdType.Interstitial, getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdClose(String s, KwaiAdInfo kwaiAdInfo) {
                // Makes close idempotent: only the first close after a show notifies the listeners
                // and resets the slot.
                if (isClosed) {
                    DebugLog.logInfo("onInterstitialClosed:" + adKey+" is Already Closed!");
                    return;
                }
                isClosed = true;
                isShowing = false;
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialAdClosed: " + "[" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                DebugLog.logInfo("onInterstitialClosed:" + adKey + " isRewarded:" + isRewarded);
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(adKey, KwaiReportUtil.createReportInfo(kwaiAdInfo, TpAdType.Interstitial, getCustomData(customDataKey)), isRewarded);
                }
                reset();
            }

            @Override
            public void OnAdReward(String s, KwaiAdInfo kwaiAdInfo) {
                isRewarded = true;
                DebugLog.logDebugTag("KwaiInterstitialAD", "onInterstitialonReward: " + "[" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                DebugLog.logInfo("onReward:" + adKey + ",reward:true");
                for (IAdListener listener : listeners) {
                    listener.OnReward(adKey, KwaiReportUtil.createReportInfo(kwaiAdInfo, TpAdType.Interstitial, getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdShowFailed(String s, KwaiAdInfo kwaiAdInfo, ADError adError) {
                // Marks the slot closed so a close callback that follows a failed show is ignored.
                isClosed = true;
                isRewarded = false;
                isLoading = false;
                isShowing = false;
                for (IAdListener listener : listeners) {
                    // This report is built without the stored custom data, unlike the other
                    // callbacks.
                    listener.OnAdImpressionFaild(adKey, KwaiReportUtil.createReportInfo(kwaiAdInfo, TpAdType.Interstitial), adError.desc);
                }
                DebugLog.logInfo("onInterstitialPlaybackError:" + adKey + ",error:" + adError.desc);
            }
        };
    }


    public static KwaiInterstitialAdModel getInstance() {return INSTANCE;}

    @Override
    public boolean IsADLoading(String adKey,String adGroupKey) {
        // Before Kwai is initialised, every key reports not loading.
        if(!KwaiMgr.isKwaiInited()) {
            return false;
        }
        AdSlot slot = getAdSlot(adKey);
        return slot != null && slot.isLoading;
    }

    @Override
    public boolean IsAdLoaded(String adKey,String adGroupKey) {
        if(!KwaiMgr.isKwaiInited()) {
            return false;
        }
        AdSlot slot = getAdSlot(adKey);
        // Loaded means the SDK reports the key ready, not the slot's isLoaded flag.
        return slot != null && slot.isAdReady();
    }

    @Override
    public boolean IsAdShowing(String key,String adGroupKey) {
        if(!KwaiMgr.isKwaiInited()) {
            return false;
        }
        AdSlot slot = getAdSlot(key);
        return slot != null && slot.isShowing;
    }

    @Override
    public void CloseAD(String adKey,String adGroupKey) {
    }

    @Override
    public void LoadAD(Activity activity, String adKey, String adGroupKey, String customDataJson, ViewGroup view, IAdListener listener) {
        // With Kwai uninitialised the caller's listener is told directly, since no slot exists to
        // notify.
        if(!KwaiMgr.isKwaiInited()) {
            DebugLog.logDebugTag("KwaiInterstitialAD","RequireInterstitial: ");
            if (listener != null) {
                listener.OnAdFail(adKey, "Kwai Not Inited");
            }
            return;
        }
        // The checks do not use the group key.
        if(IsAdLoaded(adKey,adGroupKey) || IsADLoading(adKey,adGroupKey))
        {
            return;
        }
        AdSlot slot = getAdSlot(adKey);
        if (slot == null) {
            slot = new AdSlot(adKey, listener);
            adSlots.put(adKey, slot);
        } else if (listener != null && !slot.listeners.contains(listener)) {
            slot.listeners.add(listener);
        }
        slot.loadAd(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String key, String adGroupKey, ViewGroup view) {
        if(!KwaiMgr.isKwaiInited()) {
            DebugLog.logDebugTag("KwaiInterstitialAD","RequireInterstitial: ");
            return;
        }
        // Checks SDK readiness here as well as in showAd, so an unready or unknown key does
        // nothing.
        if(!IsAdLoaded(key,adGroupKey)) return;
        AdSlot slot = getAdSlot(key);
        if (slot != null) {
            slot.showAd(activity);
        }
    }


    /**
     * Returns null for a key that has never been loaded.
     */
    public AdSlot getAdSlot(String adKey) {
        if (adSlots.containsKey(adKey)) {
            return adSlots.get(adKey);
        }
        return null;
    }

    private void setCustomData(String key, String customData) {
        DebugLog.logInfo("SetCustomData:" + key + "\ncustomData:" + customData);
        customDataMap.put(key, customData);
    }

    /**
     * Returns null for an id with no stored entry.
     */
    private String getCustomData(String key) {
        return customDataMap.get(key);
    }

}
