/*
 * Load keeps the ads priced above the floor that have a model, records them in loading, and hands
 * each one to its model with this object as the IAdListener. The models' callbacks come back to
 * the On* methods, which update the fusing counters of FusingBase and pass each event on to the
 * ITpAdListener, with the report info as JSON. GetLoadedMVP picks the best-priced loaded ad, and
 * Show and isLoaded are built on it. SetListener must come before Load, or events are dropped.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.helper.TpSDKDataMgr;
import t.sdk.tp.logic.group.IGroupMgr;
import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.FusingInfo;

/**
 * One configured group of a module: it loads its ads through their models and reports their
 * events to its listener, as JSON, under its group name. The module name is its fusing adKey.
 */
public class AdLogicGroup extends FusingBase implements IGroupMgr, IAdListener {
    private String groupName;
    private String moduleName;
    private List<AdGroupInfo> ads;
    private RemoteInfo remoteInfo;
    private ITpAdListener listener;
    // The ads asked to load this round, and those of them that failed.
    private Set<String> loading = new HashSet<>();
    private Set<String> failed = new HashSet<>();

    /**
     * The ads list is kept as given, not copied. The inherited startTime is set to the moment of
     * construction.
     */
    public AdLogicGroup(String groupName, String moduleName, ArrayList<AdGroupInfo> ads, RemoteInfo remoteInfo, FusingInfo fusingInfo) {
        super(fusingInfo, moduleName, groupName);
        this.groupName = groupName;
        this.moduleName = moduleName;
        this.ads = ads;
        this.remoteInfo = remoteInfo;
        startTime = System.currentTimeMillis();
    }

    /**
     * The model is chosen by the ad's library and the group's ad type; callers treat null as
     * meaning that the ad can't be served.
     */
    private iAdModel getModel(AdGroupInfo ad) {
        return AdManager.getModel(ad.lib, remoteInfo.adType);
    }

    /**
     * A linear search in which the first ad with an equal adKey wins; null if none matches.
     */
    private AdGroupInfo findAd(String adKey) {
        for (AdGroupInfo ad : ads) {
            if (ad.adKey.equals(adKey)) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Null stays null, so listeners can receive a null value.
     */
    private static String toJson(ThirdAdReportInfo info) {
        return info == null ? null : JsonMapper.toJson(info);
    }

    /**
     * Loads each ad priced above the floor. A fusing group, or one with nothing to load, fails at
     * once so that the module's round can end.
     */
    @Override
    public void Load(Activity activity, ViewGroup adContainer, String sceneId, double floorPrice) {
        // Cleared before the fusing check, so a fusing group's failure is checked against an empty
        // loading set; failed then holds only groupName, and containsAll of an empty set is true,
        // so the listener is told at once.
        loading.clear();
        failed.clear();
        if (isFusing()) {
            OnAdFail(groupName, "group is fusing");
            return;
        }
        // Gives {"userId":…,"customData":sceneId}; RewardVideoManager appends the adKey, so scene
        // level_end and adKey k1 become level_endk1.
        Map<String, String> customData = new HashMap<>();
        customData.put("userId", UserInfoProvider.getInstance().userId);
        customData.put("customData", sceneId);
        String customDataJson = JsonMapper.toJson(customData);

        List<AdGroupInfo> toLoad = new ArrayList<>();
        for (AdGroupInfo ad : ads) {
            // The test is strict: with a floor of 0 an ad priced 0 is skipped. Ads without a model
            // never enter loading, so they can't hold back the group's failure.
            if (ad.price > floorPrice && getModel(ad) != null) {
                toLoad.add(ad);
                loading.add(ad.adKey);
            }
        }
        if (toLoad.isEmpty()) {
            OnAdFail(groupName, "no ad above floor " + AdUtils.formatPrice(floorPrice));
            return;
        }
        // loading is complete before the first LoadAD; a model that failed at once could otherwise
        // make failed cover a partial loading set and end the group early.
        for (AdGroupInfo ad : toLoad) {
            getModel(ad).LoadAD(activity, ad.adKey, groupName, customDataJson, adContainer, this);
        }
    }

    /**
     * The best-priced loaded ad, or null when none is loaded or the group is fusing.
     */
    @Override
    public LoadedMvpAd GetLoadedMVP() {
        if (isFusing()) {
            return null;
        }
        LoadedMvpAd best = null;
        for (AdGroupInfo ad : ads) {
            iAdModel model = getModel(ad);
            // The strict > keeps the earlier ad on equal prices; with loaded ads at 2.0 and 3.0,
            // the 3.0 ad wins.
            if (model != null && model.IsAdLoaded(ad.adKey, groupName) && (best == null || ad.price > best.getPrice())) {
                best = new LoadedMvpAd(groupName, ad, model);
            }
        }
        return best;
    }

    @Override
    public void Show(Activity activity, ViewGroup container) {
        // With nothing loaded, Show does nothing and no callback follows.
        LoadedMvpAd ad = GetLoadedMVP();
        if (ad != null) {
            ad.Show(activity, container);
        }
    }

    @Override
    public void Close(Activity activity) {
        // Every ad with a model is asked to close, loaded or not.
        for (AdGroupInfo ad : ads) {
            iAdModel model = getModel(ad);
            if (model != null) {
                model.CloseAD(ad.adKey, groupName);
            }
        }
    }

    @Override
    public void SetListener(ITpAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return GetLoadedMVP() != null;
    }

    @Override
    public boolean isAdShowing() {
        for (AdGroupInfo ad : ads) {
            iAdModel model = getModel(ad);
            if (model != null && model.IsAdShowing(ad.adKey, groupName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void OnAdGroupLoadStart(String adKey) {
        if (listener != null) {
            // Each loading ad reports its start, so the listener hears once per ad, under the
            // module name rather than the adKey.
            listener.OnAdGroupLoadStart(groupName, moduleName);
        }
    }

    @Override
    public void OnAdLoad(String adKey, ThirdAdReportInfo info) {
        if (listener != null) {
            listener.OnAdLoad(groupName, adKey, toJson(info));
        }
    }

    /**
     * The group fails once every ad it loads has failed.
     */
    @Override
    public void OnAdFail(String adKey, String errorMsg) {
        // With loading {a,b}, a failing reports nothing and b failing reports with b's message.
        // Once all have failed, any later failure reports again. Failures are recorded even
        // without a listener.
        failed.add(adKey);
        if (failed.containsAll(loading) && listener != null) {
            listener.OnAdFail(groupName, moduleName, errorMsg);
        }
    }

    @Override
    public void OnAdImpression(String adKey, ThirdAdReportInfo info) {
        // An impression adds to the cap and price counts; an adKey not in this group adds price 0.
        // The show count is kept under the module name.
        addCap();
        AdGroupInfo ad = findAd(adKey);
        addPrice(ad == null ? 0 : ad.price);
        TpSDKDataMgr.AddAdShowCnt(moduleName);
        if (listener != null) {
            listener.OnAdImpression(groupName, adKey, toJson(info));
        }
    }

    @Override
    public void OnAdImpressionFaild(String adKey, ThirdAdReportInfo info, String cause) {
        if (listener != null) {
            listener.OnAdImpressionFaild(groupName, adKey, toJson(info), cause);
        }
    }

    @Override
    public void OnAdClick(String adKey, ThirdAdReportInfo info) {
        // Clicks feed the fusing click count before they are passed on.
        addClick();
        if (listener != null) {
            listener.OnAdClick(groupName, adKey, toJson(info));
        }
    }

    @Override
    public void OnAdClose(String adKey, ThirdAdReportInfo info, boolean rewarded) {
        if (listener != null) {
            listener.OnAdClose(groupName, adKey, toJson(info), rewarded);
        }
    }

    @Override
    public void OnReward(String adKey, ThirdAdReportInfo info) {
        if (listener != null) {
            listener.OnReward(groupName, adKey, toJson(info));
        }
    }
}
