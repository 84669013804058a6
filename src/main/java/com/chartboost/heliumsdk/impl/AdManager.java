/*
 * Routes setup and lookup across several ad libraries from one static entry point. init() splits
 * the placeId, appKey and weight strings into one AdConfig per AdLibType. It starts each library
 * that has both a place id and an app key and records it in enabledTypes. refreshModels() then
 * caches each enabled library's iAdModel per TpAdType for getModel(). The readiness,
 * foreground/background and model methods consult enabledTypes, so they act on nothing until
 * init() has run. A root/script check runs at init and on every foreground, and its verdict is
 * stored in securityBan.
 */
package com.chartboost.heliumsdk.impl;

import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.ADConstant;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;
import t.securit.api.SecuritApi;

public abstract class AdManager {
    /**
     * Libraries that received a full config in the last init(); cleared at the start of each
     * init() call.
     */
    private static List<AdLibType> enabledTypes = new ArrayList<>();
    private static boolean initialized = false;

    /**
     * Written from the SecuritApi callback in checkSecurity(); stays false until that callback
     * reports otherwise.
     */
    public static boolean securityBan = false;

    /**
     * Per-library cache filled by putModel(). It is never cleared, so an entry survives later
     * refreshes in which that library returns null for the type.
     */
    private static Map<AdLibType, Map<TpAdType, iAdModel>> models = new HashMap<>();

    /**
     * Hands the runnable to ThreadUtils.runOnUiThread so callers on any thread can touch views.
     */
    public static void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    /**
     * Only libraries that are enabled are checked. A library that is not enabled counts as not
     * ready, so the result is true once any enabled library has finished its own init. Before
     * init() has finished, this always returns false.
     */
    public static boolean isAnyLibReady() {
        if (!initialized) {
            return false;
        }

        boolean readyMax = false;
        boolean readyTopOn = false;
        boolean readyLevelPlay = false;
        boolean readyKwai = false;
        boolean readyAdmob = false;

        if (isEnabled(AdLibType.Max)) {
            readyMax = MaxMgr.hasInited();
        }

        if (isEnabled(AdLibType.TopOn)) {
            readyTopOn = TopOnMgr.inited;
        }

        if (isEnabled(AdLibType.LevelPlay)) {
            readyLevelPlay = IronSourceAdState.isIronSourceInited();
        }

        if (isEnabled(AdLibType.Kwai)) {
            readyKwai = KwaiMgr.isKwaiInited();
        }

        if (isEnabled(AdLibType.Admob)) {
            readyAdmob = AdmobMgr.inited;
        }

        return readyMax || readyTopOn || readyLevelPlay || readyKwai || readyAdmob;
    }

    /**
     * Resumes LevelPlay ads only when that library was enabled, then reruns the security check on
     * each return to the foreground.
     */
    public static void onAppForeground() {
        if (isEnabled(AdLibType.LevelPlay)) {
            IronSourceAdState.resumeAds();
        }
        checkSecurity();
    }

    public static void onAppBackground() {
        if (isEnabled(AdLibType.LevelPlay)) {
            IronSourceAdState.pauseAds();
        }
    }

    private static void checkSecurity() {
        // The third argument is the remote securitConfig serialized to JSON, or null when the
        // remote config or that field is absent.
        SecuritApi.CheckRootOrScript(ActivityUtils.getTopActivity(), b -> {
            securityBan = b;
            DebugLog.logDebug("isSecurityBan:" + b);
        }, (RemoteConfigHolder.getRemoteConfig()==null || RemoteConfigHolder.getRemoteConfig().securitConfig == null)?null:GsonUtils.toJson(RemoteConfigHolder.getRemoteConfig().securitConfig));
    }

    /**
     * Only TopOn, Max, LevelPlay and Admob have a checker; any other type, such as Kwai, falls
     * through and does nothing.
     */
    public static void checkIntegration(AdLibType type){
        switch (type){

            case TopOn:
                TopOnMgr.checkIntegration();
                break;
            case Max:
                MaxMgr.IntegrationChecking();
                break;
            case LevelPlay:
                IronSourceAdState.validateIntegration();
                break;
            case Admob:
                AdmobMgr.checkIntegration();
                break;
        }
    }

    private static class AdConfig {
        /**
         * Kept when the weight string has no entry for this library.
         */
        public float weight = 1;
        public String placeId;
        public String appKey;
    }

    private static boolean isEnabled(AdLibType lib) {
        return enabledTypes.contains(lib);
    }

    /**
     * Each string holds ':'-separated entries of the form "lib@value", or a bare "value" that is
     * assigned to TopOn. For example, placeId "p1:max@p2" with appKey "k1:max@k2" gives TopOn the
     * pair (p1, k1), and gives (p2, k2) to the library that ADConstant.parseAdLibType returns for
     * "max". Entries with more than one '@' are ignored, and a later entry for the same library
     * overwrites an earlier one.
     */
    public static void init(String placeId, String appKey, String weight, boolean isDebug, Context context) {
        // Returns early once any enabled library is ready, so repeated calls after a successful
        // start do nothing. If initialized is set but no library has finished, the whole setup
        // runs again.
        if (isAnyLibReady()) {
            return;
        }
        checkSecurity();
        // Because the list is cleared here, a call that fails the check below leaves no library
        // enabled.
        enabledTypes.clear();

        if (AdUtils.isEmpty(placeId) || AdUtils.isEmpty(appKey)) {
            DebugLog.logError("TpAd Cfg Error: appid or appkey is null");
            return;
        }

        Map<AdLibType, AdConfig> map = new HashMap<>();

        String[] libPlaceId = placeId.split(":");
        for (String id : libPlaceId) {
            String[] val = id.split("@");
            if (val.length == 1 || val.length == 2) {
                AdLibType lib;
                if (val.length == 1) {
                    lib = AdLibType.TopOn;
                } else {
                    lib = ADConstant.parseAdLibType(val[0]);
                }

                String _placeId = val[val.length == 1 ? 0 : 1];
                if (!map.containsKey(lib)) {
                    map.put(lib, new AdConfig());
                }
                map.get(lib).placeId = _placeId;
            }
        }

        String[] libAppKey = appKey.split(":");
        for (String key : libAppKey) {
            String[] val = key.split("@");
            if (val.length == 1 || val.length == 2) {
                AdLibType lib;
                if (val.length == 1) {
                    lib = AdLibType.TopOn;
                } else {
                    lib = ADConstant.parseAdLibType(val[0]);
                }

                String _appKey = val[val.length == 1 ? 0 : 1];
                if (!map.containsKey(lib)) {
                    map.put(lib, new AdConfig());
                }
                map.get(lib).appKey = _appKey;
            }
        }

        // Only a library listed in the weight string gets a weight other than 1. The default
        // string sets 0.7 for the library that parseAdLibType returns for "kw".
        if (AdUtils.isEmpty(weight)) {
            weight = "kw@0.7";
        }

        String[] libWeight = weight.split(":");
        for (String w : libWeight) {
            String[] val = w.split("@");
            if (val.length == 1 || val.length == 2) {
                AdLibType lib;
                if (val.length == 1) {
                    lib = AdLibType.TopOn;
                } else {
                    lib = ADConstant.parseAdLibType(val[0]);
                }

                String _Weight = val[val.length == 1 ? 0 : 1];
                if (!map.containsKey(lib)) {
                    map.put(lib, new AdConfig());
                }
                // Float.parseFloat throws NumberFormatException on a malformed weight, which
                // aborts init before any library is started.
                map.get(lib).weight = Float.parseFloat(_Weight);
            }
        }

        Set<Map.Entry<AdLibType, AdConfig>> entries = map.entrySet();
        for (Map.Entry<AdLibType, AdConfig> entry : entries) {
            AdConfig config = entry.getValue();
            // A library is started only when it has both values, even if it uses just one of them:
            // Max and LevelPlay take only the app key, and Kwai takes only the place id. A
            // weight-only entry is therefore skipped.
            if (AdUtils.isEmpty(config.placeId) || AdUtils.isEmpty(config.appKey)) {
                continue;
            }
            switch (entry.getKey()) {
                case TopOn:
                    TopOnMgr.init(config.placeId, config.appKey, config.weight, isDebug, context);
                    break;
                case Max:
                    MaxMgr.Init(config.appKey, config.weight, isDebug, context);
                    break;
                case LevelPlay:
                    IronSourceAdState.initIronSource(config.appKey, config.weight, isDebug, context);
                    break;
                case Admob:
                    AdmobMgr.init(config.placeId, config.appKey, config.weight, isDebug, context);
                    break;
                case Kwai:
                    KwaiMgr.initKwai(config.placeId, config.weight, isDebug);
                    break;
            }
            // Added after the switch, so a type with no case here still counts as enabled.
            enabledTypes.add(entry.getKey());
        }

        // Models are cached before initialized is set to true.
        refreshModels();
        initialized = true;
    }

    public static void initCustomMap(String customMapJson)
    {
        // Unchecked cast: the JSON is expected to be an object with string values. The resulting
        // map is passed only to TopOn.
        Map<String, String> customMap = (Map<String, String>) JsonMapper.fromJson(
                customMapJson,
                Map.class);

        DebugLog.logDebugTag("AdManager","initCustomMap: customMapJson:"+customMapJson+" customMap:"+customMap);

        TopOnMgr.initCustomMap(customMap);
    }


    /**
     * Returns null when the library was not enabled or had no model for the type.
     */
    public static iAdModel getModel(AdLibType lib, TpAdType type) {
        if (models.containsKey(lib) && models.get(lib).containsKey(type)) {
            return models.get(lib).get(type);
        }
        return null;
    }

    /**
     * Skips NONE and asks each enabled library for its model of every other TpAdType.
     */
    public static void refreshModels() {
        for (TpAdType type : TpAdType.values()) {
            if (type == TpAdType.NONE) {
                continue;
            }

            if (isEnabled(AdLibType.TopOn)) {
                putModel(AdLibType.TopOn, type, TopOnMgr.getModel(type));
            }

            if (isEnabled(AdLibType.Max)) {
                putModel(AdLibType.Max, type, MaxMgr.GetModel(type));
            }

            if (isEnabled(AdLibType.LevelPlay)) {
                putModel(AdLibType.LevelPlay, type, IronSourceAdState.getAdModel(type));
            }

            if (isEnabled(AdLibType.Kwai)) {
                putModel(AdLibType.Kwai, type, KwaiMgr.getAdModel(type));
            }

            if (isEnabled(AdLibType.Admob)) {
                putModel(AdLibType.Admob, type, AdmobMgr.getModel(type));
            }
        }
    }

    public static void putModel(AdLibType lib, TpAdType type, iAdModel model) {
        // A null model is dropped, so the cache keeps whatever was stored earlier for that library
        // and type.
        if (model == null) {
            return;
        }

        if (!models.containsKey(lib)) {
            models.put(lib, new HashMap<>());
        }
        models.get(lib).put(type, model);
    }
}
