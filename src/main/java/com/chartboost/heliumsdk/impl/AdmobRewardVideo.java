/*
 * Wraps rewarded video ads from the Google Mobile Ads SDK behind the iAdModel interface. The
 * single shared instance keeps one RewardAdHolder per ad key in a map. LoadAD creates or reuses
 * the holder for a key, registers the caller's listener on it and asks it to load, while ShowAD
 * acts only when the holder already has an ad. Each holder stores the loaded RewardedAd and its
 * loading, showing, closed and rewarded flags, and turns SDK load, show and reward callbacks into
 * calls on every registered IAdListener. After the ad is dismissed or fails to show, the holder
 * clears its ad so the next LoadAD fetches a fresh one.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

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
 * 激励视频
 */
public class AdmobRewardVideo implements iAdModel {
    /**
     * The holder map lives on this one instance, so every caller shares the same per-key state.
     */
    private static final AdmobRewardVideo instance = new AdmobRewardVideo();

    public static AdmobRewardVideo getInstance() {
        return instance;
    }

    /**
     * Reports the holder's loading flag, and false when LoadAD was never called for this key.
     */
    @Override
    public boolean IsADLoading(String adKey, String apid) {
        boolean isLoading = false;
        RewardAdHolder holder = getHolder(adKey);
        if (holder != null) {
            isLoading = holder.loading;
        }
        return isLoading;
    }

    /**
     * True when the key's holder currently holds a RewardedAd; the holder's loaded flag is not
     * consulted.
     */
    @Override
    public boolean IsAdLoaded(String adKey, String apid) {
        boolean isLoaded = false;
        RewardAdHolder holder = getHolder(adKey);
        if (holder != null) {
            isLoaded = holder.isAdLoaded();
        }
        return isLoaded;
    }

    @Override
    public boolean IsAdShowing(String adKey, String apid) {
        boolean isShowing = false;
        RewardAdHolder holder = getHolder(adKey);
        if (holder != null) {
            isShowing = holder.showing;
        }
        return isShowing;
    }

    @Override
    public void LoadAD(Activity activity, String adKey, String apid, String customDataJson, ViewGroup container, IAdListener adListener) {
        if (!AdManager.isAnyLibReady()) {
            DebugLog.logDebugTag("AdmobRewardVideoAD", "RequireRewardVideo: ");
        }
        // A call made while a load is pending is rejected through the given listener only and
        // leaves the holder untouched.
        if (IsADLoading(adKey, apid)) {
            if (adListener != null) {
                adListener.OnAdFail(adKey, "ad is loading");
            }
            return;
        }

        RewardAdHolder holder = getHolder(adKey);
        if (holder == null) {
            holder = new RewardAdHolder(activity, adKey, adListener);
            holders.put(adKey, holder);
        } else if (adListener != null && !holder.listeners.contains(adListener)) {
            holder.listeners.add(adListener);
        }
        holder.load(activity, customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String adKey, String apid, ViewGroup container) {
        if (!AdManager.isAnyLibReady()) {
            DebugLog.logDebugTag("AdmobRewardVideoAD", "RequireRewardVideo: ");
        }
        // Nothing is shown and no listener is told when the key has no ad yet.
        if (!IsAdLoaded(adKey, apid)) {
            return;
        }

        RewardAdHolder holder = getHolder(adKey);
        if (holder != null) {
            holder.show(activity);
        }
    }

    @Override
    public void CloseAD(String adKey, String apid) {

    }

    /**
     * Holders keyed by ad key; an entry is created on the first LoadAD for that key and never
     * removed here.
     */
    private Map<String, RewardAdHolder> holders = new HashMap<>();
    /**
     * Custom data strings keyed by the request id generated for each network load, read back when
     * that load succeeds.
     */
    private Map<String, String> customDatas = new HashMap<>();

    public RewardAdHolder getHolder(String adKey) {
        if (holders.containsKey(adKey)) {
            return holders.get(adKey);
        }
        return null;
    }

    private void setCustomData(String requestId, String customData) {
        DebugLog.logInfo("SetCustomData:" + requestId + "\ncustomData:" + customData);
        customDatas.put(requestId, customData);
    }

    private String getCustomData(String requestId) {
        return customDatas.get(requestId);
    }

    /**
     * Per-key state and callbacks; the listeners in the list receive every load, show, click,
     * reward and close event in insertion order.
     */
    public class RewardAdHolder {
        public String adKey;
        public String customData;

        private List<IAdListener> listeners;

        public boolean closed = false;

        public boolean loading = false;
        public boolean loaded = false;

        public RewardAdHolder(Activity activity, String key, IAdListener listener) {
            adKey = key;
            if (listeners == null)
                listeners = new ArrayList<>();
            if (listener != null && !listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }

        public RewardedAd rewardedAd;

        /**
         * Returns at once if a load is pending. The JSON may carry userId and customData;
         * customData becomes that string with the ad key appended, so customData "abc" and key
         * "k1" give "abck1". If the JSON fails to parse, customData keeps its earlier value.
         */
        public void load(Activity activity, String customDataJson) {
            this.activity = activity;
            DebugLog.logDebugTag("AdmobRewardVideoAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            if (loading) {
                return;
            }
            loading = true;
            loaded = false;
            try {
                DebugLog.logDebugTag("AdmobRewardVideoAD", "Load: customDataJson:" + customDataJson);
                JSONObject mediationObject = new JSONObject(customDataJson);
                String userId = mediationObject.has("userId") ? mediationObject.getString("userId") : "";
                customData = mediationObject.has("customData") ? mediationObject.getString("customData") : "";
                customData += adKey;
                DebugLog.logDebugTag("AdmobRewardVideoAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            // Every listener is told a load has started, both before a network request and before
            // a replay of an ad that is already held.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnAdGroupLoadStart(adKey);
            }

            if (!isAdLoaded()) {
                // The fresh id ties this request's custom data to the success callback, which
                // reads it back to build server-side verification options.
                this.requestId = AdUtils.generateId();
                setCustomData(this.requestId, customData);
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(activity, adKey, adRequest, loadCallback);
            } else {
                DebugLog.logDebugTag("AdmobRewardVideoAD", "Already Loaded called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
                // Replays the success callback synchronously with the held ad, so listeners get
                // OnAdLoad without a network request.
                loadCallback.onAdLoaded(rewardedAd);
            }
        }

        Activity activity;
        private String requestId;

        /**
         * A successful load stores the ad on the holder before the shared success path runs, and
         * that success path needs the stored ad.
         */
        private final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                RewardAdHolder.this.rewardedAd = rewardedAd;
                onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                DebugLog.logInfo(String.format("onRewardedVideoLoadFailure:%s, error:%s, platform[%s]:%s", adKey, adError.getMessage(), adError.getCode(), adError.getResponseInfo()));
                String error = adError.toString();
                onRewardedVideoAdFailed(error);
            }

            // Clears loading, marks loaded, attaches server-side verification with this request's
            // custom data, then announces the load with report info built from the response. A
            // null ResponseInfo sends OnAdFail to the listeners instead of OnAdLoad.
            private void onRewardedVideoAdLoaded() {
                DebugLog.logDebugTag("AdmobRewardVideoAD", "onRewardedVideoAdLoaded() called");
                loading = false;
                loaded = true;
                DebugLog.logInfo("onRewardedVideoLoadSuccess:" + adKey);
                ServerSideVerificationOptions ssvOption = new ServerSideVerificationOptions.Builder()
                        .setCustomData(getCustomData(requestId))
                        .build();

                rewardedAd.setServerSideVerificationOptions(ssvOption);

                ResponseInfo atInfo = rewardedAd.getResponseInfo();
                if (atInfo != null) {
                    DebugLog.logDebugTag("AdmobRewardVideoAD", "onRewardedVideoAdLoaded: [" + atInfo.getMediationAdapterClassName() + "][" + atInfo.getResponseId() + "]" + "Price:" + "__");
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).OnAdLoad(adKey, AdReportHelper.createReportInfo(adKey, atInfo, TpAdType.Reward));
                    }
                } else {
                    String errorString = "atInfo check null";
                    onRewardedVideoAdFailed(errorString);
                }
            }

            // Clears loading so a later load can proceed; the loaded flag and the held ad are left
            // as they are.
            private void onRewardedVideoAdFailed(String error) {
                DebugLog.logDebugTag("AdmobRewardVideoAD", "onRewardedVideoAdFailed() called with: adError = [" + error + "]");
                loading = false;
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnAdFail(adKey, "adKey:" + adKey + " error:" + error);
                }
            }
        };

        /**
         * Loaded means an ad object is held, whatever the loaded flag says; reset clears it after
         * a close or a show failure.
         */
        public boolean isAdLoaded() {
            try {
                return rewardedAd != null;
            } catch (Exception ignored) {

            }
            return false;
        }

        public boolean showing;
        /**
         * Set by the reward callback and cleared when content is shown or fails to show; passed to
         * OnAdClose so listeners know whether the reward was earned.
         */
        public boolean rewarded = false;

        private final OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem item) {
                ResponseInfo atInfo = rewardedAd.getResponseInfo();
                rewarded = true;
                DebugLog.logInfo("onReward:" + adKey + "," + "reward:" + rewarded);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnReward(adKey, AdReportHelper.createReportInfo(adKey, atInfo, TpAdType.Reward));
                }
            }
        };

        /**
         * Full-screen events for the shown ad, attached in show before the ad is displayed.
         */
        private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                ResponseInfo atInfo = rewardedAd.getResponseInfo();
                DebugLog.logInfo("onRewardedVideoClicked:" + adKey);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnAdClick(adKey, AdReportHelper.createReportInfo(adKey, atInfo, TpAdType.Reward));
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Read before reset, which sets the ad to null.
                ResponseInfo atInfo = rewardedAd.getResponseInfo();
                // Guards against a second dismiss callback for the same showing so listeners get
                // one OnAdClose; onAdShowedFullScreenContent clears it for the next showing.
                if (closed) {
                    DebugLog.logInfo("onRewardedVideoClosed:" + adKey + " is Already Closed!");
                    return;
                }
                closed = true;
                DebugLog.logInfo("onRewardedVideoClosed:" + adKey + " isRewarded:" + rewarded);

                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnAdClose(adKey, AdReportHelper.createReportInfo(adKey, atInfo, TpAdType.Reward), rewarded);
                }
                // With the ad dropped, IsAdLoaded turns false, so the next LoadAD sends a new
                // request.
                reset();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Flags are cleared and the failure is reported with the SDK error message before
                // the held ad is dropped.
                ResponseInfo atInfo = rewardedAd.getResponseInfo();
                closed = true;
                rewarded = false;
                loading = false;
                showing = false;
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnAdImpressionFaild(adKey, AdReportHelper.createReportInfo(adKey, atInfo, TpAdType.Reward), adError.getMessage());
                }
                // The spent ad is dropped, so the next load requests a new one.
                reset();
                DebugLog.logInfo("onRewardedVideoPlaybackError:" + adKey + "," + "error:" + adError.getMessage());
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdShowedFullScreenContent() {
                // A new showing starts with closed and rewarded cleared, so the dismiss that
                // follows is reported once with this showing's reward state.
                ResponseInfo atInfo = rewardedAd.getResponseInfo();
                closed = false;
                ThirdAdReportInfo adInfo = AdReportHelper.createReportInfo(adKey, atInfo, TpAdType.Reward);
                DebugLog.logDebugTag("AdmobRewardVideoAD", "onRewardedVideoAdPlayStart: " + adInfo);
                DebugLog.logInfo("onRewardedVideoStarted:" + adKey + "\nAdInfo:" + adInfo);
                rewarded = false;
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnAdImpression(adKey, adInfo);
                }
            }
        };

        /**
         * Runs only when an ad is held. The paid-event listener only logs. The full-screen
         * callback is attached before show so no content event is missed, and showing stays true
         * until reset.
         */
        public void show(Activity activity) {
            if (isAdLoaded()) {
                showing = true;
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        DebugLog.logInfo("onRewardedVideoOnPaidEvent:" + adKey + "\nadValue:" + adValue);
                    }
                });
                rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                rewardedAd.show(activity, rewardListener);
            }
        }

        /**
         * Returns the holder to its unloaded state; the listeners, customData and closed flag are
         * kept.
         */
        public void reset() {
            loaded = false;
            loading = false;
            showing = false;
            rewardedAd = null;
        }
    }
}
