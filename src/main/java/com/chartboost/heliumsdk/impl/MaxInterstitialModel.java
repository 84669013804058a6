/*
 * Singleton iAdModel that manages AppLovin MAX interstitials, one MaxInterstitialWrapper per ad
 * key. LoadAD creates or reuses the wrapper for a key, adds the caller's listener and calls load,
 * which stores that load's custom data in the model's shared customDatas map under a freshly
 * generated id. The MAX callbacks read the data back by that id to build report info and pass each
 * event to every registered listener. The isLoading and isShowing flags are set by load and show
 * and cleared by the callbacks or reset, and the Is* queries read them to gate LoadAD and ShowAD.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.ad.max.MaxMgr;

public class MaxInterstitialModel implements iAdModel {
    /**
     * Created eagerly, so wrappers and customDatas are shared by every caller of getInstance.
     */
    private static final MaxInterstitialModel instance = new MaxInterstitialModel();
    public static MaxInterstitialModel getInstance() {
        return instance;
    }
    /**
     * Keyed by ad key; LoadAD adds entries and no code here removes them.
     */
    private Map<String, MaxInterstitialWrapper> wrappers = new HashMap<>();
    /**
     * Maps an id from AdUtils.generateId to the custom data of one load, so callbacks can find the
     * data for the load they belong to; entries are added per load and not removed here.
     */
    private Map<String, String> customDatas = new HashMap<>();




    /**
     * Holds the state of one interstitial ad unit. The listener passed when the wrapper is
     * created is registered, and later LoadAD calls for the same key add theirs.
     */
    public class MaxInterstitialWrapper {
        public String adKey;
        public boolean isLoading;
        public boolean isLoaded;
        public boolean isShowing;
        private List<IAdListener> listeners;
        /**
         * Lets onAdHidden ignore a second close for the same display; onAdDisplayed clears it.
         */
        public boolean isClosed = false;

        /**
         * The "customData" JSON value with adKey appended, e.g. {"customData":"abc"} with key "K1"
         * gives "abcK1", and a missing field gives just "K1".
         */
        public String customData;
        /**
         * Replaced on every load, so the callbacks report the custom data of the latest load.
         */
        private String customDataId;
        public MaxInterstitialAd interstitialAd;
        /**
         * Field initializers run before the constructor body, so the anonymous listener field is
         * already set when it is passed to setListener; interstitialAd is still null here, so a
         * new ad is always created.
         */
        public MaxInterstitialWrapper(Activity activity, String adKey, IAdListener listener) {
            this.isLoading = false;
            this.isLoaded = false;
            this.adKey = adKey;
            if(this.listeners==null){this.listeners = new ArrayList<>();}
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

            if(interstitialAd == null){
                interstitialAd = new MaxInterstitialAd(adKey, MaxMgr.inst, activity);
                interstitialAd.setListener(this.listener);
            }
        }


        public void load(String customDataJson) {
            DebugLog.logDebugTag("MaxInterstitialAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            // Returning early while ready or loading keeps a second request from being issued for
            // the same wrapper.
            if (this.isReady() || this.isLoading) {
                return;
            }

            this.isLoading = true;
            this.isLoaded = false;

            try {
                DebugLog.logDebugTag("MaxInterstitialAD", "Load: customDataJson:" + customDataJson);
                JSONObject jdata = new JSONObject(customDataJson);
                // userId is only used in the log line below.
                String userId = jdata.has("userId") ? jdata.getString("userId") : "";
                customData = jdata.has("customData") ? jdata.getString("customData") : "";
                customData += adKey;
                DebugLog.logDebugTag("MaxInterstitialAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for(int i = 0; i < this.listeners.size(); ++i) {
                IAdListener listener = this.listeners.get(i);
                listener.OnAdGroupLoadStart(this.adKey);
            }

            // The data is stored before loadAd so that callbacks for this load can already look it
            // up by customDataId.
            customDataId = AdUtils.generateId();
            setCustomData(customDataId, customData);
            interstitialAd.loadAd();
        }

        /**
         * Exceptions from the MAX ad are treated as not ready.
         */
        public boolean isReady() {
            try {
                return this.interstitialAd != null && this.interstitialAd.isReady();
            } catch (Exception e) {
                return false;
            }
        }

        public void show(Activity activity) {
            if (this.isReady()) {
                // Set before showAd; cleared again by reset after onAdHidden or by
                // onAdDisplayFailed.
                isShowing = true;
                interstitialAd.showAd(adKey,MaxInterstitialModel.getInstance().getCustomData(customDataId));
            }
        }

        /**
         * isClosed is left unchanged; onAdDisplayed clears it on the next display.
         */
        public void reset() {
            this.isLoaded = false;
            this.isLoading = false;
            this.isShowing = false;
        }

        /**
         * Receives the MAX events for this wrapper's ad and forwards each to every listener in the
         * order they were added.
         */
        private MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdLoaded() called");
                // Clearing isLoading lets a later load call go through once the ad is no longer
                // ready.
                isLoading = false;
                isLoaded = true;
                DebugLog.logInfo("onInterstitialLoadSuccess:" + adKey);
                if(ad!=null){
                    DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdLoaded: ["+ad.getNetworkName()+"]Price:"+ad.getRevenue());
                }

                for(int i = 0; i < listeners.size(); ++i) {
                    IAdListener listener = listeners.get(i);
                    listener.OnAdLoad(adKey, MaxReportHelper.createReportInfo(ad, MaxInterstitialModel.this.getCustomData(customDataId)));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError adError) {
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdFailed() called with: adError = [" + adError + "]");
                DebugLog.logInfo(String.format("onInterstitialLoadFailure:%s, error:%s, platform[%s]:%s", adKey, adError.getMessage(), adError.getMediatedNetworkErrorCode(), adError.getMediatedNetworkErrorMessage()));
                // isLoaded is left as it was; only isLoading is cleared, so a new load may start.
                isLoading = false;
                for(int i = 0; i < listeners.size(); ++i) {
                    IAdListener listener = listeners.get(i);
                    listener.OnAdFail(adKey, "adKey:" + adKey + " error:" + adError.toString());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Cleared here so that the onAdHidden ending this display is handled.
                isClosed = false;

                ThirdAdReportInfo reportInfo = MaxReportHelper.createReportInfo(ad, MaxInterstitialModel.this.getCustomData(customDataId));

                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: "+reportInfo);
                DebugLog.logInfo("onInterstitialStarted:" + adKey + "\nAdInfo:" +reportInfo);
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: ["+ad.getNetworkName()+"]Price:"+ad.getRevenue());
                for(int i = 0; i < listeners.size(); ++i) {
                    IAdListener listener = listeners.get(i);
                    listener.OnAdImpression(adKey, reportInfo);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // A hide after one already handled, or after a display failure, is only logged.
                if(isClosed){
                    DebugLog.logInfo("onInterstitialClosed:" + adKey + " is Already Closed!");
                    return;
                }
                isClosed = true;
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdClosed: ["+ad.getNetworkName()+"]Price:"+ad.getRevenue());
                DebugLog.logInfo("onInterstitialClosed:" + adKey);
                for(int i = 0; i < listeners.size(); ++i) {
                    IAdListener listener = listeners.get(i);
                    listener.OnAdClose(adKey, MaxReportHelper.createReportInfo(ad,MaxInterstitialModel.this.getCustomData(customDataId)),true);
                }
                // Clearing the flags after notifying makes IsAdShowing false and allows the next
                // load.
                reset();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError adError) {
                // Marking closed makes a later onAdHidden for this failed display return early.
                isClosed = true;
                isLoading = false;
                isShowing = false;
                for (int i = 0; i < listeners.size(); ++i) {
                    IAdListener listener = listeners.get(i);
                    // This report uses the one-argument createReportInfo, so it carries no custom
                    // data.
                    listener.OnAdImpressionFaild(adKey, MaxReportHelper.createReportInfo(ad), adError.getMessage());
                }
                DebugLog.logInfo("onInterstitialPlaybackError:" + adKey + ",error:" + adError.getMessage());
            }
            @Override
            public void onAdClicked(MaxAd ad) {
                DebugLog.logDebugTag("MaxInterstitialAD", "onInterstitialAdPlayClicked:["+ad.getNetworkName()+"] Price:"+ad.getRevenue());
                DebugLog.logInfo("onInterstitialClicked:" + adKey);
                for(int i = 0; i < listeners.size(); ++i) {
                    IAdListener listener = listeners.get(i);
                    listener.OnAdClick(adKey, MaxReportHelper.createReportInfo(ad,MaxInterstitialModel.this.getCustomData(customDataId)));
                }
            }
        };
    }

    @Override//true：正在加载，false：未加载(防止频繁load)
    public boolean IsADLoading(String key, String adGroupKey) {
        // False for a key that has no wrapper; adGroupKey is ignored here and in the other
        // queries.
        MaxInterstitialWrapper wrapper = this.getWrapper(key);
        return wrapper!=null&&wrapper.isLoading;
    }

    @Override//true：可以显示，false广告没有加载
    public boolean IsAdLoaded(String key, String adGroupKey) {
        // Reports not loaded before MaxMgr is initialized, even if a wrapper is ready.
        if (!MaxMgr.hasInited()) {
            return false;
        }
        MaxInterstitialWrapper wrapper = this.getWrapper(key);
        return wrapper!=null&&wrapper.isReady();
    }

    @Override//true：正在显示，false：未加载或者已经显示完成
    public boolean IsAdShowing(String key, String adGroupKey) {
        MaxInterstitialWrapper wrapper = this.getWrapper(key);
        return wrapper!=null&&wrapper.isShowing;
    }

    @Override
    public void LoadAD(Activity context, String key, String adGroupKey,String customDataJson, ViewGroup viewGroup, IAdListener listener) {
        // Before initialization the caller's listener gets OnAdFail at once and no wrapper is
        // created.
        if (!MaxMgr.hasInited()) {
            DebugLog.logDebugTag("MaxInterstitialAD", "RequireInterstitial: ");
            if (listener != null) {
                listener.OnAdFail(key, "Max Not Inited");
            }
            return;
        }
        // When the ad is already ready or loading, nothing happens and the passed listener is not
        // registered.
        if (!this.IsAdLoaded(key, adGroupKey) && !this.IsADLoading(key, adGroupKey)) {
            MaxInterstitialWrapper wrapper = this.getWrapper(key);
            if (wrapper == null) {
                wrapper = new MaxInterstitialWrapper(context, key, listener);
                this.wrappers.put(key, wrapper);
            } else if (listener != null && !wrapper.listeners.contains(listener)) {
                wrapper.listeners.add(listener);
            }
            wrapper.load(customDataJson);
        }
    }
    @Override
    public void CloseAD(String key, String adGroupKey) {}

    @Override
    public void ShowAD(Activity context, String key, String adGroupKey, ViewGroup viewGroup) {
        // Only logs; the IsAdLoaded check below is what stops a show before initialization.
        if (!MaxMgr.hasInited()) {
            DebugLog.logDebugTag("MaxInterstitialAD", "RequireRewardVideo: ");
        }
        if (!this.IsAdLoaded(key, adGroupKey)) {
            return;
        }
        MaxInterstitialWrapper wrapper = this.getWrapper(key);
        if (wrapper != null) {
            wrapper.show(context);
        }

    }

    public MaxInterstitialWrapper getWrapper(String key) {
        // Returns null for a key with no wrapper, which the callers check for.
        return this.wrappers.containsKey(key) ? this.wrappers.get(key) : null;

    }


    private void setCustomData(String id,String data){
        DebugLog.logInfo("SetCustomData:" + id +"\ncustomData:"+data);
        // A repeated id overwrites the earlier data.
        customDatas.put(id,data);
    }
    private String getCustomData(String id){
        // Returns null for an id never stored.
        return customDatas.get(id);
    }
}
