/*
 * Coordinates one module's ad groups, built from a config entry whose every group has its ad list
 * sorted by price, highest first, and wrapped in an AdLogicGroup. Close, Load, SetListener and
 * Show go out to the child groups. Each child gets this manager as its listener, so child
 * callbacks are logged here before they reach the outer listener. Per Load round, load start and
 * load success are forwarded once, and failure only when every recorded group has failed. Show
 * picks the highest-priced loaded ad across children.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.group.IGroupMgr;
import t.sdk.tp.logic.model.AdGroupInfo;

public class LogicGroupManager implements IGroupMgr, ITpAdListener {

    /**
     * Keyed by the group names from the config entry; the loops skip null values.
     */
    private HashMap<String, IGroupMgr> logicGroups;
    private ITpAdListener listener;
    private String moduleName;
    /**
     * Set when the first OnAdLoad of a Load round is forwarded and cleared by Load, so later
     * successes in the same round are dropped.
     */
    private boolean adLoaded;
    /**
     * Same one-shot rule as adLoaded, but for OnAdGroupLoadStart.
     */
    private boolean adLoadStarted;
    //记录套数据是否都调用完了
    private HashMap<String, Boolean> groupDoneMap = new HashMap<>();

    /**
     * Only the entry's value map is read; its key is not used. The sort reorders each RemoteInfo's
     * adGroupKeys list in place.
     */
    public LogicGroupManager(final String moduleName, Map.Entry<String, Map<String, RemoteInfo>> entry ) {
        this.moduleName = moduleName;
        logicGroups = new HashMap<>();
        Map<String, RemoteInfo> groups =  entry.getValue();
        Iterator<Map.Entry<String, RemoteInfo>> it = groups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RemoteInfo> item = it.next();
            String groupName = item.getKey();
            RemoteInfo data = item.getValue();
            ArrayList<AdGroupInfo> groupData = data.adGroupKeys;
            // highest price first
            Collections.sort(groupData, (AdGroupInfo obj1, AdGroupInfo obj2) -> {
                // The price gap is scaled and truncated to int: prices 1.5 and 1.2 give (1.2 -
                // 1.5) * 100000 = -30000, so 1.5 sorts first. Gaps under 0.00001 truncate to 0 and
                // count as equal.
                return (int) ((obj2.price - obj1.price) * 100000);});
            AdLogicGroup group = new AdLogicGroup(groupName, moduleName, groupData, data,
                    RemoteConfigHolder.getRemoteConfig().GetFusingInfo(groupName));
            logicGroups.put(groupName, group);
        }

    }

    @Override
    public void Close(Activity activity) {
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                group.Close(activity);
            }
        }
    }

    @Override
    public void Load(Activity activity, ViewGroup adContainer, final String sceneId, double floorPrice) {
        // The floor handed to children is the best price among ads already loaded, starting at 0;
        // the floorPrice argument does not feed it. With children holding ads at 2.0 and 3.5,
        // every child loads with floor 3.5.
        double curHigh = 0;
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                LoadedMvpAd ad = group.GetLoadedMVP();
                if (ad != null) {
                    double price = ad.getPrice();
                    if (price > curHigh) {
                        curHigh = price;
                    }
                }
            }
        }
        //重置
        adLoaded = false;
        adLoadStarted = false;
        // Flags and the done map are reset before any child starts, so callbacks raised during the
        // child Load calls count toward this round.
        resetLoadState();
        //执行load
        it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                group.Load(activity, adContainer, sceneId, curHigh);
            }
        }
    }

    @Override
    public void OnAdClick(final String groupName, final String adKey, final String value) {
        reportEvent("OnAdClick", adKey, value, null);
        if (listener != null) {
            listener.OnAdClick(groupName, adKey, value);
        }
    }

    @Override
    public void OnAdClose(final String groupName, final String adKey, final String value, boolean rewarded) {
        reportEvent("OnAdClose", adKey, value, null);
        if (listener != null) {
           listener.OnAdClose(groupName, adKey, value, rewarded);
        }
    }

    @Override
    public void OnAdFail(final String groupName, final String moduleName, final String errorMsg) {
        // Failures tagged with another module are ignored; the parameter shadows the field, so
        // this.moduleName is needed.
        if (!moduleName.equals(this.moduleName)) {
            return;
        }
        reportEvent("OnAdFail", groupName, null, errorMsg);
        //记录该组已回调
        markGroupDone(groupName, true);
        //判断是不是所有子组合都已回调
        boolean allDone = isAllDone();
        // With groups A and B seeded false, A failing leaves B false and nothing is sent; B
        // failing then makes all true and B's name and message go out. OnAdLoad marks nothing, so
        // a group that loads and never fails blocks this.
        if (allDone) {
            //如果都没有load成功，通知失败
            reportEvent("OnAdFailAll", groupName, null, errorMsg);
            listener.OnAdFail(groupName, moduleName, errorMsg);
        }
    }

    @Override
    public void OnAdGroupLoadStart(final String groupName, final String moduleName) {
        // A null module name is forwarded as an empty string.
        if (!adLoadStarted) {
            String name = moduleName;
            if (name == null) {name = "";}
            reportEvent("OnAdGroupLoadStart", groupName, null, null);

            if (listener != null) {
                listener.OnAdGroupLoadStart(groupName, name);
            }
            adLoadStarted = true;
        }
    }

    @Override
    public void OnAdImpression(final String groupName, final String adKey, final String value) {
        reportEvent("OnAdImpression", adKey, value, null);
        if (listener != null) {
            listener.OnAdImpression(groupName, adKey, value);
        }
    }

    @Override
    public void OnAdImpressionFaild(final String groupName, final String adKey, final String value, final String cause) {
        reportEvent("OnAdImpressionFaild", adKey, value, null);
        if (listener != null) {
            listener.OnAdImpressionFaild(groupName, adKey, value, cause);
        }
    }

    @Override
    public void OnAdLoad(final String groupName, final String adKey, final String value) {
        // Only the first success per Load round is logged and forwarded; the winning group is
        // whichever calls back first, not the highest priced.
        if (!adLoaded) {
            reportEvent("OnAdLoad", adKey, value, null);

            if (listener != null) {
                listener.OnAdLoad(groupName, adKey, value);
            }
            adLoaded = true;
        }
    }

    @Override
    public void OnReward(final String groupName, final String adKey, final String value) {
        reportEvent("OnReward", adKey, value, null);
        if (null != listener) {
            listener.OnReward(groupName, adKey, value);
        }
    }

    @Override
    public void SetListener(ITpAdListener listener) {
        this.listener = listener;
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                group.SetListener(this);
            }
        }
    }

    @Override
    public void Show(Activity activity, ViewGroup container) {
        // Strict greater-than keeps the first ad seen on a price tie, and HashMap iteration order
        // decides which is first. Ads at 2.0, 3.5 and 3.5 lead to one of the 3.5 ads being shown.
        LoadedMvpAd curAd = null;
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                LoadedMvpAd ad = group.GetLoadedMVP();
                if (ad != null && (null == curAd
                                    || ad.getPrice() > curAd.getPrice())) {
                    curAd = ad;
                }
            }
        }
        if (curAd != null) {
            reportEvent("Call Show", curAd.groupKey, null, null);
            curAd.Show(activity, container);
        } else {
            reportEvent("Call Show Faild adGroup is null", null, null, null);
        }
    }

    @Override
    public boolean isLoaded() {
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null && group.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public LoadedMvpAd GetLoadedMVP() {
        return null;
    }

    /**
     * Logs one line per non-null child, with its formatted price or none.
     */
    public void logGroupPrices() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                LoadedMvpAd ad = group.GetLoadedMVP();
                if (ad != null) {
                    double price = ad.getPrice();
                    stringBuilder.append("\n").append(item.getKey()).append("=").append(AdUtils.formatPrice(price));
                } else {
                    stringBuilder.append("\n").append(item.getKey()).append("=none");
                }
            }
        }
        DebugLog.logDebug("AdGroup[" + moduleName + "] GroupPrice" + "\n" + stringBuilder);
    }

    /**
     * An empty map gives true, since no entry can clear the flag.
     */
    public boolean isAllDone() {
        Iterator<Map.Entry<String, Boolean>> iterator = groupDoneMap.entrySet().iterator();
        boolean allDone = true;
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> item = iterator.next();
            Boolean done = item.getValue();
            if (!done) {
                allDone = false;
                break;
            }
        }
        return allDone;
    }

    @Override
    public boolean isAdShowing() {
        return false;
    }

    /**
     * The map is rebuilt from logicGroups' keys, so its size matches the children until a failure
     * arrives under another name.
     */
    public void resetLoadState() {
        if (groupDoneMap != null) {
            groupDoneMap.clear();
        }

        // Every child key is seeded as false, so isAllDone waits for all of them. A failure whose
        // group name is not a key adds a new entry instead.
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            markGroupDone(item.getKey(), false);
        }
    }

    /**
     * put overwrites, so a group name is stored once with its latest state.
     */
    private void markGroupDone(String groupName, boolean value) {
        groupDoneMap.put(groupName, value);
    }

    /**
     * Returns 0 when no child has a loaded ad, which a loaded ad priced at 0 or below cannot be
     * told apart from.
     */
    public double getMaxPrice() {
        double maxPrice = 0;
        Iterator<Map.Entry<String, IGroupMgr>> it = logicGroups.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IGroupMgr> item = it.next();
            IGroupMgr group = item.getValue();
            if (group != null) {
                LoadedMvpAd ad = group.GetLoadedMVP();
                if (ad != null) {
                    double price = ad.getPrice();
                    if (price > maxPrice) {
                        maxPrice = price;
                    }
                }
            }
        }
        return maxPrice;
    }

    /**
     * Only builds and writes a debug log line, with key, parsed value fields and message added
     * when non-empty.
     */
    private void reportEvent(String event, String key, String value, String msg) {
        String logStr = "AdLogicGroup[" + moduleName + "]: " + event;
        if (!AdUtils.isEmpty(key)) {
            logStr += "\nkey = [" + key + "] ";
        }

        if (!AdUtils.isEmpty(value)) {
            // The value is parsed as JSON only to build the log line. Empty key, value or
            // msg parts are left out of the log.
            ThirdAdReportInfo reportInfo = (ThirdAdReportInfo) JsonMapper.fromJson(value, ThirdAdReportInfo.class);
            // The cpm is passed through formatPrice like the prices in logGroupPrices.
            logStr += "\ntype = [" + reportInfo.adFormat + "] " +
                            "\nmediation = [" + reportInfo.mediation + "]" +
                            "\nnetworkName = [" + reportInfo.networkName + "]" +
                            "\nnetwork_firm_id = [" + reportInfo.network_firm_id + "]" +
                            "\nnetworkplacement = [" + reportInfo.networkplacement + "]" +
                            "\ncpm = [" + AdUtils.formatPrice(reportInfo.cpm) + "]";
        }

        if (!AdUtils.isEmpty(msg)) {
            logStr += "\nerror = [" + msg + "]";
        }
        DebugLog.logDebug(logStr);
    }
}
