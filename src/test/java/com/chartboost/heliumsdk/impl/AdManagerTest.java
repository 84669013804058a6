/*
 * Tests AdManager's setup of the mediation libraries under Robolectric, reading back what each SDK
 * class recorded: how the colon-separated placeId, appKey and weight strings are split by prefix,
 * which libraries count as ready and when, the weights each library keeps, the background and
 * foreground hooks, the integration checkers and the model registry. freshApp gives an activity
 * before any init and startedApp one whose libraries are already set up; the inits call back only
 * once idle runs.
 */
package com.chartboost.heliumsdk.impl;

import static com.chartboost.heliumsdk.impl.TestSupport.APP_KEYS;
import static com.chartboost.heliumsdk.impl.TestSupport.PLACE_IDS;
import static com.chartboost.heliumsdk.impl.TestSupport.freshApp;
import static com.chartboost.heliumsdk.impl.TestSupport.idle;
import static com.chartboost.heliumsdk.impl.TestSupport.startedApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.anythink.core.api.ATSDK;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void readyOnlyOnceAnEnabledLibraryHasFinishedItsInit() {
        Activity activity = freshApp();
        assertFalse(AdManager.isAnyLibReady());
        // LevelPlay counts itself inited at once, so it is left out here.
        AdManager.init("t@topApp:k@kwaiApp", "t@topKey:k@kwaiKey", "", false, activity);
        assertFalse(AdManager.isAnyLibReady());
        idle();
        assertTrue(TopOnMgr.inited);
        assertTrue(KwaiMgr.isKwaiInited());
        assertTrue(AdManager.isAnyLibReady());
        assertFalse(MaxMgr.hasInited());
        assertFalse(AdmobMgr.inited);
    }

    @Test
    public void kwaiAloneMakesTheLibraryReady() {
        startedApp();
        MaxMgr.inited = false;
        TopOnMgr.inited = false;
        IronSourceAdState.inited = false;
        AdmobMgr.inited = false;
        // With every other library's flag cleared, Kwai's init alone keeps isAnyLibReady true;
        // clearing it too makes it false.
        assertTrue(AdManager.isAnyLibReady());
        KwaiMgr.kwaiInited = false;
        assertFalse(AdManager.isAnyLibReady());
    }

    @Test
    public void initStartsEachLibraryWithItsOwnValues() {
        Activity activity = freshApp();
        // The weight string gives Max 0.5 and TopOn 0.8; LevelPlay, which it does not name, keeps
        // a weight of 1.
        AdManager.init(PLACE_IDS, APP_KEYS, "m@0.5:t@0.8", true, activity);
        idle();
        assertEquals("topApp", ATSDK.appId);
        assertEquals("topKey", ATSDK.appKey);
        assertEquals(0.8f, TopOnMgr.cpmRate, 1e-6);
        assertEquals(0.5f, MaxMgr.Discount, 1e-6);
        assertEquals("lpKey", IronSource.appKey);
        assertEquals(1f, IronSourceAdState.cpmRate, 1e-6);
        assertTrue(MaxMgr.hasInited() && AdmobMgr.inited && IronSource.initCompleted && KwaiMgr.isKwaiInited());
        assertEquals("US", MaxMgr.GetCountry());
    }

    @Test
    public void entriesParseByPrefixAndBareOnesGoToTopOn() {
        Activity activity = freshApp();
        // Max has only a placeId and Kwai only an appKey: both are left out.
        AdManager.init("bareApp:m@maxPlace", "bareKey:k@kwaiKey", null, false, activity);
        idle();
        assertEquals("bareApp", ATSDK.appId);
        assertEquals("bareKey", ATSDK.appKey);
        // getModel returns null for a library that was not set up, even for a type it supports,
        // such as Max Interstitial.
        assertNotNull(AdManager.getModel(AdLibType.TopOn, TpAdType.Banner));
        assertNull(AdManager.getModel(AdLibType.Max, TpAdType.Interstitial));
        assertNull(AdManager.getModel(AdLibType.Kwai, TpAdType.Reward));
        assertFalse(MaxMgr.hasInited());
        assertFalse(KwaiMgr.isKwaiInited());
    }

    @Test
    public void emptyAppKeyIsRefused() {
        Activity activity = freshApp();
        // An empty appKey list leaves TopOn unset: its SDK is never initialised and the registry
        // has no TopOn model.
        AdManager.init("t@topApp", "", "", false, activity);
        idle();
        assertFalse(AdManager.isAnyLibReady());
        assertNull(AdManager.getModel(AdLibType.TopOn, TpAdType.Banner));
        assertFalse(ATSDK.inited);
    }

    @Test
    public void defaultWeightIsKwaisAndOthersKeepOne() {
        Activity activity = freshApp();
        // No idle here: the weights are stored when init starts, before any SDK calls back; an
        // empty weight string gives Kwai 0.7 and TopOn 1.
        AdManager.init("k@kwaiApp:t@topApp", "k@kwaiKey:t@topKey", "", false, activity);
        assertEquals(0.7f, KwaiMgr.cpmRate, 1e-6);
        assertEquals(1f, TopOnMgr.cpmRate, 1e-6);
    }

    @Test
    public void foregroundResumesLevelPlayAndChecksForScriptTools() {
        startedApp();
        // Going to the background pauses LevelPlay, and the foreground call resumes it.
        AdManager.onAppBackground();
        assertTrue(IronSource.paused);

        RemoteConfigHolder.RemoteConfig config = new RemoteConfigHolder.RemoteConfig();
        config.securitConfig = new RemoteConfigHolder.SecuritConfig();
        config.securitConfig.scriptPackages.add("com.example.autoclicker");
        // The remote config lists a script package that is not installed yet, so the first
        // foreground check finds nothing.
        RemoteConfigHolder.setRemoteConfig(config);
        AdManager.onAppForeground();
        assertFalse(IronSource.paused);
        assertFalse(AdManager.securityBan);

        PackageInfo tool = new PackageInfo();
        tool.packageName = "com.example.autoclicker";
        // Installing the package through Robolectric's package manager makes the next foreground
        // check set securityBan, with no idle needed before the assert.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
        AdManager.onAppForeground();
        assertTrue(AdManager.securityBan);
    }

    @Test
    public void integrationCheckReachesEachLibrarysChecker() {
        Activity activity = startedApp();
        // The counters are static and grow across tests, so the test compares against the values
        // read before its calls.
        int debuggerShows = AppLovinSdk.mediationDebuggerShows;
        int inspectorOpens = MobileAds.adInspectorOpens;
        AdManager.checkIntegration(AdLibType.TopOn);
        AdManager.checkIntegration(AdLibType.Max);
        AdManager.checkIntegration(AdLibType.LevelPlay);
        AdManager.checkIntegration(AdLibType.Admob);
        // TopOn's check is given the top activity, LevelPlay's writes under the IntegrationHelper
        // log tag, and Max and Admob each open their debugging tool once.
        assertSame(activity, ATSDK.integrationCheckContext);
        assertEquals(debuggerShows + 1, AppLovinSdk.mediationDebuggerShows);
        assertFalse(ShadowLog.getLogsForTag("IntegrationHelper").isEmpty());
        assertEquals(inspectorOpens + 1, MobileAds.adInspectorOpens);
    }

    @Test
    public void customMapReachesTopOn() {
        startedApp();
        // The JSON object's string values reach TopOn's custom map key by key.
        AdManager.initCustomMap("{\"channel\":\"gp\",\"level\":\"3\"}");
        assertEquals("gp", ATSDK.getCustomMap().get("channel"));
        assertEquals("3", ATSDK.getCustomMap().get("level"));
    }

    @Test
    public void registryGivesEachLibrarysModels() {
        // Each library maps its supported formats to one shared model instance; other pairs, such
        // as Kwai Banner or TopOn Reward, give null.
        startedApp();
        assertSame(MaxInterstitialModel.getInstance(), AdManager.getModel(AdLibType.Max, TpAdType.Interstitial));
        assertSame(BannerAdManager.getInstance(), AdManager.getModel(AdLibType.Max, TpAdType.Banner));
        assertSame(MaxSplashAd.getInstance(), AdManager.getModel(AdLibType.Max, TpAdType.Splash));
        assertSame(BannerManager.getInstance(), AdManager.getModel(AdLibType.TopOn, TpAdType.Banner));
        assertSame(MrecAdManager.getInstance(), AdManager.getModel(AdLibType.TopOn, TpAdType.Mrec));
        assertSame(InterstitialAdManager.getInstance(), AdManager.getModel(AdLibType.LevelPlay, TpAdType.Interstitial));
        assertSame(RewardVideoManager.getInstance(), AdManager.getModel(AdLibType.LevelPlay, TpAdType.Reward));
        assertSame(AdmobBannerAd.getInstance(), AdManager.getModel(AdLibType.Admob, TpAdType.Banner));
        assertSame(AdmobRewardVideo.getInstance(), AdManager.getModel(AdLibType.Admob, TpAdType.Reward));
        assertSame(KwaiInterstitialAdModel.getInstance(), AdManager.getModel(AdLibType.Kwai, TpAdType.Interstitial));
        assertSame(KwaiRewardedAdModel.getInstance(), AdManager.getModel(AdLibType.Kwai, TpAdType.Reward));
        assertNull(AdManager.getModel(AdLibType.Kwai, TpAdType.Banner));
        assertNull(AdManager.getModel(AdLibType.TopOn, TpAdType.Reward));
    }
}
