/*
 * Tests how LogicGroupManager runs several groups of Kwai rewarded ads as one module. Helpers
 * build groups from key and price pairs, wrap them in a manager whose listener writes each event
 * it passes to the app into a list, and drive one load or show round at a time, draining the main
 * looper so stub callbacks land before the assertions. Fusing limits come from the RemoteConfig
 * installed in setUp, which a test fills by group name before it builds the manager.
 */
package com.chartboost.heliumsdk.impl;

import static com.chartboost.heliumsdk.impl.TestSupport.idle;
import static com.chartboost.heliumsdk.impl.TestSupport.startedApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.FusingConfig;
import t.sdk.tp.logic.model.FusingInfo;
import t.sdk.tp.logic.model.TpAdType;
import tp.ad.kwai.api.KwaiAD;

@RunWith(RobolectricTestRunner.class)
public class LogicGroupTest {
    /**
     * Used for a fusing limit that a test wants never to trip.
     */
    private static final int MAX = Integer.MAX_VALUE;

    private Activity activity;
    private RemoteConfigHolder.RemoteConfig config;
    /**
     * Events in the order the app listener got them; load and show clear it first, so each
     * assertion sees a single round.
     */
    private final List<String> app = new ArrayList<>();

    private final ITpAdListener appListener = new ITpAdListener() {
        @Override public void OnAdGroupLoadStart(String groupName, String moduleName) { app.add("start " + moduleName); }
        @Override public void OnAdLoad(String groupName, String adKey, String value) { app.add("load " + adKey); }
        @Override public void OnAdFail(String groupName, String moduleName, String errorMsg) { app.add("fail " + moduleName + " " + errorMsg); }
        @Override public void OnAdImpression(String groupName, String adKey, String value) { app.add("impression " + groupName + " " + adKey); }
        @Override public void OnAdImpressionFaild(String groupName, String adKey, String value, String cause) { app.add("impressionFail " + adKey); }
        @Override public void OnAdClick(String groupName, String adKey, String value) { app.add("click " + adKey); }
        @Override public void OnAdClose(String groupName, String adKey, String value, boolean rewarded) { app.add("close " + adKey + " " + rewarded); }
        @Override public void OnReward(String groupName, String adKey, String value) { app.add("reward " + adKey); }
    };

    @Before
    public void setUp() {
        // startedApp wipes statics left by earlier tests before init, and a new empty RemoteConfig
        // keeps one test's fusing entries out of the next.
        activity = startedApp();
        config = new RemoteConfigHolder.RemoteConfig();
        RemoteConfigHolder.setRemoteConfig(config);
    }

    /** A group of Kwai rewarded ads, given as key, price, key, price... */
    private static RemoteInfo group(Object... keysAndPrices) {
        RemoteInfo info = new RemoteInfo();
        info.adType = TpAdType.Reward;
        // Arguments are read in pairs, so an odd count throws on the missing price, and prices
        // must be Double literals such as 1.0 or the cast fails; group("a1", 1.0, "a2", 3.0) gives
        // two ads.
        for (int i = 0; i < keysAndPrices.length; i += 2) {
            AdGroupInfo ad = new AdGroupInfo();
            ad.adKey = (String) keysAndPrices[i];
            ad.lib = AdLibType.Kwai;
            ad.price = (Double) keysAndPrices[i + 1];
            info.adGroupKeys.add(ad);
        }
        return info;
    }

    private LogicGroupManager module(String name, Object... groupsAndInfos) {
        // The HashMap does not keep the order the groups were given in.
        Map<String, RemoteInfo> groups = new HashMap<>();
        for (int i = 0; i < groupsAndInfos.length; i += 2) {
            groups.put((String) groupsAndInfos[i], (RemoteInfo) groupsAndInfos[i + 1]);
        }
        LogicGroupManager manager = new LogicGroupManager(name, new AbstractMap.SimpleEntry<>(name, groups));
        manager.SetListener(appListener);
        return manager;
    }

    private void load(LogicGroupManager manager) {
        app.clear();
        manager.Load(activity, null, "scene", 0);
        // Stub callbacks posted on the main looper run here, before the caller asserts.
        idle();
    }

    private void show(LogicGroupManager manager) {
        app.clear();
        manager.Show(activity, null);
        idle();
    }

    @Test
    public void moduleShowsTheBestPricedAdAndPassesEachEventOnce() {
        // Best prices are a2 at 3.0 in gA and b1 at 2.0 in gB; the app still hears a single load,
        // and the module price is the maximum, 3.0. Showing spends a2, so the maximum falls to
        // gB's 2.0.
        LogicGroupManager manager = module("mod", "gA", group("a1", 1.0, "a2", 3.0), "gB", group("b1", 2.0, "b2", 0.5));
        load(manager);
        assertEquals(2, app.size());
        assertEquals("start mod", app.get(0));
        assertTrue(app.get(1).startsWith("load "));
        assertTrue(manager.isLoaded());
        assertEquals(3.0, manager.getMaxPrice(), 1e-9);

        show(manager);
        assertEquals(Arrays.asList("impression gA a2", "reward a2", "close a2 true"), app);
        assertEquals(2.0, manager.getMaxPrice(), 1e-9);
    }

    @Test
    public void failureReachesTheAppOnlyWhenEveryGroupHasFailed() {
        // Keys of blanks fail to load: with gB still filling, the app hears only hb's load and no
        // fail, while when both groups fail it gets one fail whose text starts with adKey:.
        load(module("half", "gA", group(" ", 1.0), "gB", group("hb", 2.0)));
        assertEquals(Arrays.asList("start half", "load hb"), app);

        load(module("none", "gA", group("  ", 1.0), "gB", group("   ", 2.0)));
        assertEquals(2, app.size());
        assertTrue(app.get(1).startsWith("fail none adKey:"));
    }

    @Test
    public void groupsLoadOnlyAboveTheBestPriceAlreadyLoaded() {
        LogicGroupManager manager = module("floor", "gA", group("fa", 1.0), "gB", group("fb", 2.0));
        // The first round loads fb at 2.0, the best price, which becomes the floor for the next
        // round.
        load(manager);
        // The next round's floor is 2.0: neither group has anything above it.
        load(manager);
        // The floor appears in the message with four decimals.
        assertEquals(Arrays.asList("fail floor no ad above floor 2.0000"), app.subList(app.size() - 1, app.size()));
        assertFalse(app.contains("load fa"));
        // fb, loaded in the first round, is still cached and is what gets shown.
        show(manager);
        assertTrue(app.contains("impression gB fb"));
    }

    /** One group of one ad priced 3.0 under the given normal fusing config. */
    private LogicGroupManager fused(String name, FusingConfig normal) {
        // The FusingInfo is keyed by the group name and the module gets the name plus Module:
        // fused("cap", c) makes module capModule with group cap holding capAd at 3.0.
        FusingInfo info = new FusingInfo();
        info.normal = normal;
        config.fusingInfos.put(name, info);
        return module(name + "Module", name, group(name + "Ad", 3.0));
    }

    private boolean roundFailsAsFusing(LogicGroupManager manager) {
        load(manager);
        // Load has cleared earlier rounds, so only this round's events are searched.
        return app.stream().anyMatch(e -> e.endsWith("group is fusing"));
    }

    @Test
    public void clicksFuseTheGroup() {
        LogicGroupManager manager = fused("click", new FusingConfig(1, MAX, 0, Double.MAX_VALUE, 0));
        assertFalse(roundFailsAsFusing(manager));
        show(manager);
        // The click goes through the listener the project gave the Kwai stub for clickAd, with the
        // ad it showed; one click meets the limit of 1.
        KwaiAD.getInstance().getListener("clickAd").OnAdClick("clickAd", KwaiAD.shownAds.get("clickAd"));
        assertTrue(roundFailsAsFusing(manager));
    }

    @Test
    public void impressionsFuseTheGroupByCap() {
        LogicGroupManager manager = fused("cap", new FusingConfig(MAX, 1, 0, Double.MAX_VALUE, 0));
        assertFalse(roundFailsAsFusing(manager));
        show(manager);
        // One impression meets the cap of 1.
        assertTrue(roundFailsAsFusing(manager));
    }

    @Test
    public void impressionsFuseTheGroupByPrice() {
        LogicGroupManager manager = fused("price", new FusingConfig(MAX, MAX, 0, 3.0, 0));
        assertFalse(roundFailsAsFusing(manager));
        show(manager);
        // One impression of the 3.0 ad reaches the price limit of 3.0.
        assertTrue(roundFailsAsFusing(manager));
    }

    @Test
    public void aGroupWaitsItsTimeFromItsStart() {
        LogicGroupManager manager = fused("time", new FusingConfig(MAX, MAX, 3600, Double.MAX_VALUE, 0));
        // With a wait of 3600 the group is fusing from the very first round, before any show, and
        // nothing loads.
        assertTrue(roundFailsAsFusing(manager));
        assertFalse(manager.isLoaded());
    }

    @Test
    public void aGroupWaitsForItsModulesMinimumShows() {
        FusingInfo info = new FusingInfo();
        info.normal = new FusingConfig(MAX, MAX, 0, Double.MAX_VALUE, 1);
        config.fusingInfos.put("gMin", info);
        LogicGroupManager manager = module("minMod", "gMin", group("min1", 5.0), "gFree", group("free1", 1.0));
        load(manager);
        // gMin is skipped although its 5.0 beats gFree's 1.0, because the module has not shown
        // yet; gFree has no FusingInfo and loads.
        assertFalse(app.contains("load min1"));
        show(manager);
        assertTrue(app.contains("impression gFree free1"));
        // After one show of the module, gMin may load.
        load(manager);
        assertTrue(app.contains("load min1"));
    }

    @Test
    public void aRiskyDeviceGetsTheCrazyConfig() {
        LogicGroupManager manager = module("riskMod", "risk", group("riskAd", 3.0));
        // No FusingInfo exists for risk, yet the round fuses while the static ban is set; it is
        // cleared here as well as in freshApp, and the same manager then loads.
        AdManager.securityBan = true;
        assertTrue(roundFailsAsFusing(manager));
        AdManager.securityBan = false;
        assertFalse(roundFailsAsFusing(manager));
    }
}
