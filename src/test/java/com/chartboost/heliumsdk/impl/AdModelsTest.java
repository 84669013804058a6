/*
 * Runs each ad model the registry gives through its life cycle in a started app: load, show and
 * close, with the events a recorder collects checked in order, plus the edge cases of loading
 * before init, with a null listener, twice at once or with a blank unit id, reloading after a
 * close and failing to show. The fields activity, container and rec hold the last flow's objects
 * so a test can reload into them or read rec.lastInfo.
 */
package com.chartboost.heliumsdk.impl;

import static com.chartboost.heliumsdk.impl.TestSupport.APP_KEYS;
import static com.chartboost.heliumsdk.impl.TestSupport.PLACE_IDS;
import static com.chartboost.heliumsdk.impl.TestSupport.freshApp;
import static com.chartboost.heliumsdk.impl.TestSupport.idle;
import static com.chartboost.heliumsdk.impl.TestSupport.startedApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;
import tp.ad.kwai.api.KwaiAD;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest {
    /**
     * The custom data is joined with the ad key into the report: scene and mi give scenemi, and
     * LevelPlay uses the same join as its dynamic user id.
     */
    private static final String CUSTOM = "{\"userId\":\"u1\",\"customData\":\"scene\"}";

    private TestSupport.Recorder rec;
    private Activity activity;
    private FrameLayout container;

    /**
     * Loads, shows and closes one ad of a freshly started app through AdManager.getModel.
     * Full-screen ads close themselves; banners are closed through CloseAD.
     */
    private List<String> flow(AdLibType lib, TpAdType type, String key, boolean banner) {
        activity = startedApp();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        iAdModel model = AdManager.getModel(lib, type);
        rec = new TestSupport.Recorder();

        // IsADLoading turns true at once, and the load completes only after idle.
        model.LoadAD(activity, key, "g1", CUSTOM, container, rec);
        assertTrue(model.IsADLoading(key, "g1"));
        idle();
        assertFalse(model.IsADLoading(key, "g1"));
        assertTrue(model.IsAdLoaded(key, "g1"));

        model.ShowAD(activity, key, "g1", container);
        // Banners become showing only after idle and need CloseAD; a full-screen ad is showing as
        // soon as ShowAD returns and its close arrives during the next idle.
        if (banner) {
            idle();
            assertTrue(model.IsAdShowing(key, "g1"));
            model.CloseAD(key, "g1");
        } else {
            assertTrue(model.IsAdShowing(key, "g1"));
        }
        idle();
        // After the close the ad is neither showing nor loaded, so each load serves one show.
        assertFalse(model.IsAdShowing(key, "g1"));
        assertFalse(model.IsAdLoaded(key, "g1"));
        return rec.events;
    }

    /**
     * Builds the ordered events of one full flow; reward adds a reward event before the close, and
     * closeFlag is the rewarded value the close carries, which is true for Max interstitial and
     * false for Kwai interstitial.
     */
    private static List<String> expect(String key, String lib, boolean reward, String closeFlag) {
        return reward
                ? Arrays.asList("start " + key, "load " + key + " " + lib, "impression " + key + " " + lib,
                        "reward " + key + " " + lib, "close " + closeFlag + " " + key + " " + lib)
                : Arrays.asList("start " + key, "load " + key + " " + lib, "impression " + key + " " + lib,
                        "close " + closeFlag + " " + key + " " + lib);
    }

    @Test
    public void maxInterstitial() {
        // MAX reports revenue per impression, so 0.002 becomes a cpm of 2.0 after multiplying by
        // 1000.
        AppLovinSdk.revenue = 0.002;
        assertEquals(expect("mi", "Max", false, "true"), flow(AdLibType.Max, TpAdType.Interstitial, "mi", false));
        assertEquals(2.0, rec.lastInfo.cpm, 1e-9);
        assertEquals("scenemi", rec.lastInfo.custom_data);
    }

    @Test
    public void maxBanner() {
        assertEquals(expect("mb", "Max", false, "false"), flow(AdLibType.Max, TpAdType.Banner, "mb", true));
    }

    @Test
    public void maxSplash() {
        assertEquals(expect("ms", "Max", false, "true"), flow(AdLibType.Max, TpAdType.Splash, "ms", false));
    }

    @Test
    public void topOnBanner() {
        // TopOn's eCPM of 3.0 reaches the report unchanged.
        ATSDK.ecpm = 3.0;
        assertEquals(expect("tb", "TopOn", false, "false"), flow(AdLibType.TopOn, TpAdType.Banner, "tb", true));
        assertEquals(3.0, rec.lastInfo.cpm, 1e-9);
    }

    @Test
    public void topOnMrec() {
        assertEquals(expect("tm", "TopOn", false, "false"), flow(AdLibType.TopOn, TpAdType.Mrec, "tm", true));
    }

    @Test
    public void levelPlayInterstitial() {
        // 0.004 per impression gives a cpm of 4.0, and the dynamic user id is scene joined with
        // li.
        IronSource.revenue = 0.004;
        assertEquals(expect("li", "LevelPlay", false, "true"), flow(AdLibType.LevelPlay, TpAdType.Interstitial, "li", false));
        assertEquals(4.0, rec.lastInfo.cpm, 1e-9);
        assertEquals("sceneli", IronSource.dynamicUserId);
    }

    @Test
    public void levelPlayReward() {
        assertEquals(expect("lr", "LevelPlay", true, "true"), flow(AdLibType.LevelPlay, TpAdType.Reward, "lr", false));
    }

    @Test
    public void admobBanner() {
        assertEquals(expect("ab", "Admob", false, "false"), flow(AdLibType.Admob, TpAdType.Banner, "ab", true));
    }

    @Test
    public void admobReward() {
        assertEquals(expect("ar", "Admob", true, "true"), flow(AdLibType.Admob, TpAdType.Reward, "ar", false));
    }

    @Test
    public void kwaiInterstitial() {
        assertEquals(expect("ki", "Kwai", false, "false"), flow(AdLibType.Kwai, TpAdType.Interstitial, "ki", false));
    }

    @Test
    public void kwaiReward() {
        // An eCPM of 2.0 is reported as 2.0 times 0.7, that is 1.4.
        KwaiAD.ecpm = 2.0;
        assertEquals(expect("kr", "Kwai", true, "true"), flow(AdLibType.Kwai, TpAdType.Reward, "kr", false));
        // The default weight "kw@0.7" scales Kwai's eCPM.
        assertEquals(1.4, rec.lastInfo.cpm, 1e-6);
    }

    @Test
    public void loadBeforeTheLibraryIsInitedFails() {
        Activity activity = freshApp();
        // Init runs without idle, so no library has finished its init when the loads start.
        AdManager.init(PLACE_IDS, APP_KEYS, "", false, activity);
        TestSupport.Recorder kwai = new TestSupport.Recorder();
        AdManager.getModel(AdLibType.Kwai, TpAdType.Reward).LoadAD(activity, "early", "g1", CUSTOM, null, kwai);
        // Kwai fails the load at once with a single Not Inited event, without a load start.
        assertEquals(Arrays.asList("fail early Kwai Not Inited"), kwai.events);
        for (TpAdType type : Arrays.asList(TpAdType.Interstitial, TpAdType.Banner, TpAdType.Splash)) {
            TestSupport.Recorder max = new TestSupport.Recorder();
            AdManager.getModel(AdLibType.Max, type).LoadAD(activity, "early", "g1", CUSTOM, null, max);
            // Idling lets the inits finish: a load that went on after its failure would fill.
            idle();
            assertEquals(Arrays.asList("fail early Max Not Inited"), max.events);
            // Idle completed the Max init, so the flag is cleared again for the next Max model to
            // meet an uninited SDK.
            MaxMgr.inited = false;
        }
    }

    @Test
    public void aNullListenerIsTolerated() {
        Activity activity = startedApp();
        int i = 0;
        for (AdLibType lib : AdLibType.values()) {
            for (TpAdType type : TpAdType.values()) {
                iAdModel model = AdManager.getModel(lib, type);
                if (model != null) {
                    // A counter gives each model its own key, so no load meets an earlier one's
                    // state.
                    String key = "null" + i++;
                    // Both the container and the listener are null; the load must still finish.
                    model.LoadAD(activity, key, "g1", CUSTOM, null, null);
                    idle();
                    assertTrue(lib + " " + type, model.IsAdLoaded(key, "g1"));
                }
            }
        }
    }

    @Test
    public void aReloadAfterCloseReachesItsOwnListener() {
        for (Object[] c : new Object[][] {{AdLibType.Admob, TpAdType.Reward, "ar", "Admob"}, {AdLibType.TopOn, TpAdType.Mrec, "tm", "TopOn"}}) {
            // Mrec is closed through CloseAD like a banner, while the Admob reward closes itself.
            flow((AdLibType) c[0], (TpAdType) c[1], (String) c[2], c[1] == TpAdType.Mrec);
            TestSupport.Recorder second = new TestSupport.Recorder();
            AdManager.getModel((AdLibType) c[0], (TpAdType) c[1]).LoadAD(activity, (String) c[2], "g1", CUSTOM, container, second);
            idle();
            // The reload's events go to the new recorder, and start and load are all it gets
            // before any show.
            assertEquals(Arrays.asList("start " + c[2], "load " + c[2] + " " + c[3]), second.events);
        }
    }

    @Test
    public void aReloadAfterCloseKeepsOneContainer() {
        for (Object[] c : new Object[][] {{AdLibType.Max, TpAdType.Banner, "mb"}, {AdLibType.TopOn, TpAdType.Mrec, "tm"}}) {
            flow((AdLibType) c[0], (TpAdType) c[1], (String) c[2], true);
            AdManager.getModel((AdLibType) c[0], (TpAdType) c[1]).LoadAD(activity, (String) c[2], "g1", CUSTOM, container, rec);
            idle();
            // Reloading into the same container leaves exactly one child there, so no second ad
            // view is added.
            assertEquals(1, container.getChildCount());
        }
    }

    @Test
    public void aFailedShowReleasesTheAd() {
        Activity activity = startedApp();
        iAdModel admob = AdManager.getModel(AdLibType.Admob, TpAdType.Reward);
        rec = new TestSupport.Recorder();
        admob.LoadAD(activity, "fs", "g1", CUSTOM, null, rec);
        idle();
        // A null activity makes the Admob show fail; the third event, after start and load, is
        // impressionFail and the ad is released.
        admob.ShowAD(null, "fs", "g1", null);
        idle();
        assertEquals("impressionFail fs Admob", rec.events.get(2));
        assertFalse(admob.IsAdLoaded("fs", "g1"));

        MaxSplashAd splash = MaxSplashAd.getInstance();
        splash.LoadAD(activity, "fs", "g1", CUSTOM, null, rec);
        idle();
        splash.ShowAD(activity, "fs", "g1", null);
        // The display failure is raised by calling the slot's listener directly, and the splash ad
        // is then neither showing nor loaded.
        splash.getSlot("fs").adListener.onAdDisplayFailed(null, new MaxError(-23, "display failed"));
        assertEquals("impressionFail fs Max", rec.events.get(rec.events.size() - 1));
        assertFalse(splash.IsAdShowing("fs", "g1"));
        assertFalse(splash.IsAdLoaded("fs", "g1"));
    }

    @Test
    public void secondLoadWhileLoadingIsRefused() {
        Activity activity = startedApp();
        for (iAdModel model : Arrays.asList(AdManager.getModel(AdLibType.Admob, TpAdType.Reward),
                AdManager.getModel(AdLibType.TopOn, TpAdType.Banner))) {
            TestSupport.Recorder first = new TestSupport.Recorder();
            TestSupport.Recorder second = new TestSupport.Recorder();
            model.LoadAD(activity, "twice", "g1", CUSTOM, null, first);
            // The second load on the same key while the first is loading fails at once on its own
            // listener; the first load still finishes.
            model.LoadAD(activity, "twice", "g1", CUSTOM, null, second);
            assertEquals(Arrays.asList("fail twice ad is loading"), second.events);
            idle();
            assertTrue(model.IsAdLoaded("twice", "g1"));
        }
    }

    @Test
    public void blankUnitIdReachesOnAdFail() {
        Activity activity = startedApp();
        for (iAdModel model : Arrays.asList(AdManager.getModel(AdLibType.Kwai, TpAdType.Reward),
                AdManager.getModel(AdLibType.Max, TpAdType.Interstitial), AdManager.getModel(AdLibType.Admob, TpAdType.Reward))) {
            TestSupport.Recorder rec = new TestSupport.Recorder();
            // An empty key gives a start event and then a failure whose message has two spaces
            // where the key would be, and loading is cleared afterwards.
            model.LoadAD(activity, "", "g1", CUSTOM, null, rec);
            idle();
            assertEquals(2, rec.events.size());
            assertTrue(rec.events.get(1).startsWith("fail  adKey: error:"));
            assertFalse(model.IsADLoading("", "g1"));
        }
    }
}
