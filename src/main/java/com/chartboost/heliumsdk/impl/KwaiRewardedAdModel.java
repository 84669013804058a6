/*
 * Serves Kwai rewarded video ads to the ad layer through the iAdModel interface, keeping one
 * RewardAdEntry per placement in a shared singleton. A load creates or reuses the placement's
 * entry, which parses the caller's custom data, stores it under a fresh key and asks the Kwai SDK
 * for a REWARD ad. SDK callbacks then update the entry's flags and are fanned out to every
 * IAdListener registered on it. Show proceeds only when the SDK reports the placement ready, and a
 * close resets the entry so it can be loaded again.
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

public class KwaiRewardedAdModel implements iAdModel {

    private static final KwaiRewardedAdModel instance = new KwaiRewardedAdModel();
    public static KwaiRewardedAdModel getInstance() { return instance; }

    private Map<String, RewardAdEntry> entryMap = new HashMap<>();
    private Map<String, String> customDataMap = new HashMap<>();

    /**
     * Every state query returns false before Kwai init finishes, and false for a placement that
     * has never been loaded.
     */
    @Override
    public boolean IsADLoading(String placement, String adGroupKey) {
        if (!KwaiMgr.isKwaiInited())
        {
            return false;
        }

        RewardAdEntry entry = getEntry(placement);

        return entry != null && entry.loading;
    }

    @Override
    public boolean IsAdLoaded(String placement, String adGroupKey) {
        if (!KwaiMgr.isKwaiInited())
        {
            return false;
        }

        RewardAdEntry entry = getEntry(placement);
        return entry != null && entry.isReady();
    }

    @Override
    public boolean IsAdShowing(String placement, String adGroupKey) {
        if (!KwaiMgr.isKwaiInited())
        {
            return false;
        }

        RewardAdEntry entry = getEntry(placement);
        return entry != null && entry.isShowing;
    }

    /**
     * Before init, a non-null listener gets OnAdFail right away. A load is skipped while the
     * placement is ready or loading, so a second call during a pending load starts no new request
     * and its listener is not added.
     */
    @Override
    public void LoadAD(Activity activity, String placement, String adGroupKey, String customDataJson, ViewGroup viewGroup, IAdListener iAdListener) {
        if (!KwaiMgr.isKwaiInited())
        {
            DebugLog.logDebugTag("KwaiRewardVideoAD", "RequireRewardVideo: ");
            if (iAdListener != null)
            {
                iAdListener.OnAdFail(placement, "Kwai Not Inited");
            }
            return;
        }

        if (IsAdLoaded(placement, adGroupKey) || IsADLoading(placement, adGroupKey))
        {
            return;
        }

        // The entry is created on the first load. Listeners passed by later loads for the same
        // placement are added to it.
        RewardAdEntry entry = getEntry(placement);
        if (entry == null)
        {
            entry = new RewardAdEntry(placement, iAdListener);
            entryMap.put(placement, entry);
        }
        else if (iAdListener != null && !entry.listeners.contains(iAdListener))
        {
            entry.listeners.add(iAdListener);
        }

        entry.load(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String placement, String adGroupKey, ViewGroup viewGroup) {
        if (!KwaiMgr.isKwaiInited())
        {
            DebugLog.logDebugTag("KwaiRewardVideoAD", "RequireRewardVideo: ");
            return;
        }

        if (!IsAdLoaded(placement, adGroupKey)) return;

        RewardAdEntry entry = getEntry(placement);
        if (entry != null)
        {
            entry.show(activity);
        }
    }

    @Override
    public void CloseAD(String placement, String adGroupKey) {

    }

    /**
     * Returns null for a placement with no entry yet.
     */
    public RewardAdEntry getEntry(String placement)
    {
        if (entryMap.containsKey(placement))
        {
            return entryMap.get(placement);
        }

        return null;
    }

    /**
     * Each load stores its custom data under a newly generated key, so callbacks read the string
     * saved for that load.
     */
    private void setCustomData(String key, String customData)
    {
        DebugLog.logInfo("SetCustomData:" + key + "\ncustomData:" + customData);
        customDataMap.put(key, customData);
    }

    private String getCustomData(String key)
    {
        return customDataMap.get(key);
    }

    /**
     * Per-placement load and show state shared with the SDK callback below; it is created once and
     * reused for every later load of the placement.
     */
    public class RewardAdEntry
    {
        // set once the close callback has been handled for the current show
        public boolean closed = false;
        /**
         * loading is true from the request until the load succeeds or fails; isShowing is true
         * from show until close or show failure.
         */
        public boolean loading = false;
        public boolean isShowing = false;
        public boolean loaded = false;

        public String placement;
        public String customData;
        private String customDataKey;

        private List<IAdListener> listeners;

        /**
         * Starts the listener list with the given listener when it is non-null.
         */
        public RewardAdEntry(String placement, IAdListener listener)
        {
            this.placement = placement;
            if (listeners == null)
            {
                listeners = new ArrayList<>();
            }

            if (listener != null && !listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }

        /**
         * Requests a new ad only when the SDK has none ready and no load is pending; otherwise the
         * call is ignored.
         */
        public void load(String customDataJson)
        {
            DebugLog.logDebugTag("KwaiRewardVideoAD", "Load() called with: key = [" + placement + "], customDataJson = [" + customDataJson + "]");
            if (!isReady() && !loading)
            {
                // A load during a show is refused through the entry's own SDK listener, so every
                // IAdListener gets OnAdFail carrying this 9999 error.
                if (isShowing)
                {
                    ADError error = new ADError(9999, "Ad Is Showing");
                    listener.OnAdLoadFailed(placement, error);
                    return;
                }
                loading = true;
                loaded = false;

                try {
                    DebugLog.logDebugTag("KwaiRewardVideoAD", "Load: customDataJson:" + customDataJson);
                    // userId is read only for logging. If the JSON fails to parse, customData
                    // keeps its previous value, null on the first load, and the placement is not
                    // appended.
                    JSONObject jsonObject = new JSONObject(customDataJson);
                    String userId = "";
                    if (jsonObject.has("userId"))
                    {
                        userId = jsonObject.getString("userId");
                    }
                    customData = "";
                    if (jsonObject.has("customData"))
                    {
                        customData = jsonObject.getString("customData");
                    }
                    // The placement is appended to the caller's data: customData "abc" for
                    // placement "p1" becomes "abcp1".
                    customData += placement;
                    DebugLog.logDebugTag("KwaiRewardVideoAD", "SetCustomData customDataJson userId= [" +
                            userId + "],customData=[" + customData + "]");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (IAdListener listener : listeners) {
                    listener.OnAdGroupLoadStart(placement);
                }

                // The key must be set before LoadAd, since the load and show callbacks look up the
                // custom data by it.
                customDataKey = AdUtils.generateId();
                setCustomData(customDataKey, customData);

                KwaiAD.getInstance().LoadAd(AdFormat.REWARD, placement, listener);
            }
        }

        /**
         * SDK callbacks for this entry; each one reports the entry's own placement. rewarded
         * records whether OnAdReward arrived during the current show.
         */
        private ADListener listener = new ADListener() {
            boolean rewarded = false;

            @Override
            public void OnAdLoadFailed(String s, ADError adError) {
                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdFailed() called with: adError = [" + adError + "]");
                DebugLog.logInfo(String.format("onRewardedVideoLoadFailure:%s, error:%s", placement, adError.desc));

                // Clearing loading lets the next LoadAD retry.
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(placement, "adKey:" + placement + " error:" + adError.toString());
                }
            }

            @Override
            public void OnAdLoaded(String s, KwaiAdInfo adInfo) {
                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdLoaded() called");
                loading = false;
                loaded = true;
                DebugLog.logInfo("onRewardedVideoLoadSuccess:" + placement);
                if (adInfo != null) {
                    DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdLoaded: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.price);
                }

                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(placement, KwaiReportUtil.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdShowFailed(String s, KwaiAdInfo adInfo, ADError adError) {
                // Setting closed makes a later OnAdClose for this show return early; the report
                // here carries empty custom data.
                closed = true;
                this.rewarded = false;
                loading = false;
                isShowing = false;

                for (IAdListener listener : listeners) {
                    listener.OnAdImpressionFaild(placement, KwaiReportUtil.createReportInfo(adInfo, TpAdType.Reward), adError.desc);
                }

                DebugLog.logInfo("onRewardedVideoPlaybackError:" + placement + ",error:" + adError.desc);
            }

            @Override
            public void OnAdShow(String s, KwaiAdInfo adInfo) {
                // A new show clears closed and rewarded so that this show's close and reward are
                // tracked afresh.
                closed = false;

                ThirdAdReportInfo reportAdInfo = KwaiReportUtil.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey));
                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdPlayStart: " + reportAdInfo);
                DebugLog.logInfo("onRewardedVideoStarted:" + placement + "\nAdInfo:" + reportAdInfo);
                this.rewarded = false;
                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdPlayStart: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.price);

                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(placement, reportAdInfo);
                }
            }

            @Override
            public void OnAdClose(String s, KwaiAdInfo adInfo) {
                // Only the first close after a show is forwarded; repeats, or a close after a show
                // failure, are logged and dropped.
                if (closed) {
                    DebugLog.logInfo("onRewardedVideoClosed:" + placement + " is Already Closed!");
                    return;
                }
                closed = true;
                isShowing = false;

                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdClosed: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.price);
                DebugLog.logInfo("onRewardedVideoClosed:" + placement + " isRewarded:" + rewarded);

                for (IAdListener listener : listeners) {
                    // Listeners learn here whether the reward callback fired during this show.
                    listener.OnAdClose(placement, KwaiReportUtil.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)), rewarded);
                }

                // Clears the flags so the placement can be loaded again.
                reset();
            }

            @Override
            public void OnAdClick(String s, KwaiAdInfo adInfo) {
                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoAdPlayClicked:[" + adInfo.getAdNetwork() + "] Price:" + adInfo.price);
                DebugLog.logInfo("onRewardedVideoClicked:" + placement);

                for (IAdListener listener : listeners) {
                    listener.OnAdClick(placement, KwaiReportUtil.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdReward(String s, KwaiAdInfo adInfo) {
                // Recorded so OnAdClose reports the show as rewarded.
                this.rewarded = true;
                DebugLog.logDebugTag("KwaiRewardVideoAD", "onRewardedVideoonReward: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.price);
                DebugLog.logInfo("onReward:" + placement + ",reward:true");

                for (IAdListener listener : listeners) {
                    listener.OnReward(placement, KwaiReportUtil.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)));
                }
            }
        };

        /**
         * Any exception from the SDK counts as not ready.
         */
        public boolean isReady()
        {
            try {
                return KwaiAD.getInstance().IsReady(placement);
            }
            catch (Exception e)
            {
                return false;
            }
        }

        /**
         * isShowing is set before ShowAd so that a load requested during the show is refused.
         */
        public void show(Activity activity)
        {
            if (isReady()) {
                isShowing = true;
                KwaiAD.getInstance().ShowAd(placement);
            }
        }

        /**
         * closed is left as is; the next OnAdShow clears it.
         */
        public void reset()
        {
            loaded = false;
            loading = false;
            isShowing = false;
        }
    }
}
