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
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;
import tp.ad.kwai.api.KwaiAD;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest {
    private static final String CUSTOM = "{\"userId\":\"u1\",\"customData\":\"scene\"}";

    private TestSupport.Recorder rec;

    /**
     * Loads, shows and closes one ad of a freshly started app through AdManager.getModel.
     * Full-screen ads close themselves; banners are closed through CloseAD.
     */
    private List<String> flow(AdLibType lib, TpAdType type, String key, boolean banner) {
        Activity activity = startedApp();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        iAdModel model = AdManager.getModel(lib, type);
        rec = new TestSupport.Recorder();

        model.LoadAD(activity, key, "g1", CUSTOM, container, rec);
        assertTrue(model.IsADLoading(key, "g1"));
        idle();
        assertFalse(model.IsADLoading(key, "g1"));
        assertTrue(model.IsAdLoaded(key, "g1"));

        model.ShowAD(activity, key, "g1", container);
        if (banner) {
            idle();
            assertTrue(model.IsAdShowing(key, "g1"));
            model.CloseAD(key, "g1");
        } else {
            assertTrue(model.IsAdShowing(key, "g1"));
        }
        idle();
        assertFalse(model.IsAdShowing(key, "g1"));
        assertFalse(model.IsAdLoaded(key, "g1"));
        return rec.events;
    }

    private static List<String> expect(String key, String lib, boolean reward, String closeFlag) {
        return reward
                ? Arrays.asList("start " + key, "load " + key + " " + lib, "impression " + key + " " + lib,
                        "reward " + key + " " + lib, "close " + closeFlag + " " + key + " " + lib)
                : Arrays.asList("start " + key, "load " + key + " " + lib, "impression " + key + " " + lib,
                        "close " + closeFlag + " " + key + " " + lib);
    }

    @Test
    public void maxInterstitial() {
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
        KwaiAD.ecpm = 2.0;
        assertEquals(expect("kr", "Kwai", true, "true"), flow(AdLibType.Kwai, TpAdType.Reward, "kr", false));
        // The default weight "kw@0.7" scales Kwai's eCPM.
        assertEquals(1.4, rec.lastInfo.cpm, 1e-6);
    }

    @Test
    public void loadBeforeTheLibraryIsInitedFails() {
        Activity activity = freshApp();
        AdManager.init(PLACE_IDS, APP_KEYS, "", false, activity);
        TestSupport.Recorder kwai = new TestSupport.Recorder();
        AdManager.getModel(AdLibType.Kwai, TpAdType.Reward).LoadAD(activity, "early", "g1", CUSTOM, null, kwai);
        assertEquals(Arrays.asList("fail early Kwai Not Inited"), kwai.events);
        TestSupport.Recorder max = new TestSupport.Recorder();
        AdManager.getModel(AdLibType.Max, TpAdType.Interstitial).LoadAD(activity, "early", "g1", CUSTOM, null, max);
        assertEquals("fail early Max Not Inited", max.events.get(0));
    }

    @Test
    public void secondLoadWhileLoadingIsRefused() {
        Activity activity = startedApp();
        for (iAdModel model : Arrays.asList(AdManager.getModel(AdLibType.Admob, TpAdType.Reward),
                AdManager.getModel(AdLibType.TopOn, TpAdType.Banner))) {
            TestSupport.Recorder first = new TestSupport.Recorder();
            TestSupport.Recorder second = new TestSupport.Recorder();
            model.LoadAD(activity, "twice", "g1", CUSTOM, null, first);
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
                AdManager.getModel(AdLibType.Max, TpAdType.Interstitial))) {
            TestSupport.Recorder rec = new TestSupport.Recorder();
            model.LoadAD(activity, "", "g1", CUSTOM, null, rec);
            idle();
            assertEquals(2, rec.events.size());
            assertTrue(rec.events.get(1).startsWith("fail  adKey: error:"));
            assertFalse(model.IsADLoading("", "g1"));
        }
    }
}
