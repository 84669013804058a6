/*
 * freshApp resets init flags, registries and each model singleton's maps, directly where fields
 * are visible and through getStatic and setStatic where they are private, then builds an Activity;
 * startedApp also runs AdManager.init and drains the main looper so the stubs' posted inits
 * finish. Recorder turns IAdListener callbacks into strings a test can compare.
 */
package com.chartboost.heliumsdk.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.applovin.sdk.AppLovinSdk;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.max.MaxMgr;
import tp.ad.kwai.api.KwaiSDK;

/**
 * The library keeps its state in statics, which live on from test to test: this puts it back to
 * an app that has just started.
 */
final class TestSupport {
    /**
     * Five letter@value pairs joined by colons, with the letters in the same order in both
     * strings.
     */
    static final String PLACE_IDS = "t@topApp:m@maxPlace:l@lpPlace:a@admobApp:k@kwaiApp";
    static final String APP_KEYS = "t@topKey:m@maxKey:l@lpKey:a@admobKey:k@kwaiKey";

    static Activity freshApp() {
        Utils.init(RuntimeEnvironment.getApplication());
        // The cleared flag lets AdManager.init run again; the registries are emptied in place.
        setStatic(AdManager.class, "initialized", false);
        ((List) getStatic(AdManager.class, "enabledTypes")).clear();
        ((Map) getStatic(AdManager.class, "models")).clear();
        AdManager.securityBan = false;
        RemoteConfigHolder.setRemoteConfig(null);
        // The project's managers and the stub SDKs each keep their own init flags, and both sides
        // are reset so neither reports an init from an earlier test.
        MaxMgr.inited = false;
        setStatic(MaxMgr.class, "initing", false);
        AppLovinSdk.instance = null;
        TopOnMgr.inited = false;
        TopOnMgr.initing = false;
        ATSDK.inited = false;
        AdmobMgr.inited = false;
        setStatic(AdmobMgr.class, "initing", false);
        MobileAds.initialized = false;
        IronSourceAdState.inited = false;
        setStatic(IronSourceAdState.class, "initing", false);
        IronSource.initStarted = false;
        IronSource.initCompleted = false;
        KwaiMgr.kwaiInited = false;
        setStatic(KwaiMgr.class, "initializing", false);
        KwaiSDK.inited = false;
        IronSource.interstitialAd = null;
        IronSource.rewardedVideoAd = null;
        // Each model is a singleton that keeps its ads in maps of its own.
        for (Object model : new Object[] {AdmobBannerAd.getInstance(), AdmobRewardVideo.getInstance(),
                BannerAdManager.getInstance(), BannerManager.getInstance(), InterstitialAdManager.getInstance(),
                KwaiInterstitialAdModel.getInstance(), KwaiRewardedAdModel.getInstance(), MaxInterstitialModel.getInstance(),
                MaxSplashAd.getInstance(), MrecAdManager.getInstance(), RewardVideoManager.getInstance()}) {
            // getDeclaredFields gives only the singleton class's own fields, so maps a parent
            // class declares are left; get works for static and instance fields alike, and a null
            // map field would throw.
            for (Field field : model.getClass().getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    try {
                        ((Map) field.get(model)).clear();
                    } catch (IllegalAccessException e) {
                        // Not expected after setAccessible; rethrown so the test fails.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // setup drives the Activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts all five libraries and lets their inits complete. */
    static Activity startedApp() {
        Activity activity = freshApp();
        AdManager.init(PLACE_IDS, APP_KEYS, "", true, activity);
        // Stub inits such as ATSDK's call back from a main-looper post, so they finish here.
        idle();
        return activity;
    }

    static void idle() {
        // Runs the tasks due now on Robolectric's main looper, including ones they post, but not
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object getStatic(Class<?> cls, String name) {
        try {
            // Only fields declared by cls itself are found; a wrong name ends in AssertionError.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            // Writing a static final field fails and ends in AssertionError.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes each event of a model as "event key [library]" (and the close flag). */
    static class Recorder implements IAdListener {
        final List<String> events = new ArrayList<>();
        /**
         * Info of the latest event that carried one, which may be null; start and fail leave it as
         * it was.
         */
        ThirdAdReportInfo lastInfo;

        private void add(String event, String key, ThirdAdReportInfo info) {
            lastInfo = info;
            // A load of k1 with Kwai info reads load k1 Kwai, and with null info just load k1.
            events.add(event + " " + key + (info == null ? "" : " " + info.mediation));
        }

        @Override public void OnAdGroupLoadStart(String adKey) { events.add("start " + adKey); }
        @Override public void OnAdLoad(String adKey, ThirdAdReportInfo info) { add("load", adKey, info); }
        @Override public void OnAdFail(String adKey, String errorMsg) { events.add("fail " + adKey + " " + errorMsg); }
        @Override public void OnAdImpression(String adKey, ThirdAdReportInfo info) { add("impression", adKey, info); }
        @Override public void OnAdImpressionFaild(String adKey, ThirdAdReportInfo info, String cause) { add("impressionFail", adKey, info); }
        @Override public void OnAdClick(String adKey, ThirdAdReportInfo info) { add("click", adKey, info); }
        /**
         * The flag is part of the event, so a rewarded close reads close true k1 Kwai.
         */
        @Override public void OnAdClose(String adKey, ThirdAdReportInfo info, boolean rewarded) { add("close " + rewarded, adKey, info); }
        @Override public void OnReward(String adKey, ThirdAdReportInfo info) { add("reward", adKey, info); }
    }
}
