/*
 * Holds process-wide state for the IronSource mediation SDK: a one-time initializer that
 * configures the SDK and registers a manual rewarded-video listener, lifecycle forwarding for
 * pause and resume, and a lookup from ad type to the manager that serves it. The init flags gate
 * pause and resume. The listener keeps the latest ready rewarded ad info until that ad closes.
 */
package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

public abstract class IronSourceAdState
{
    public static boolean inited = false;
    public static float cpmRate;

    public static AdInfo readyAdInfo;

    private static boolean initing = false;
    /**
     * Runs once per process: later calls return while inited or initing is set. The context is
     * cast to Activity, so any other Context type throws ClassCastException. inited is set as soon
     * as init returns; the completion callback only logs.
     */
    public static void initIronSource(String ironSourceApiKey, float cpmRate, boolean logEnabled, Context context)
    {
        if (isIronSourceInited() || initing)
        {
            return;
        }

        initing = true;
        IronSourceAdState.cpmRate = cpmRate;

        DebugLog.logDebug("Iron Source Init Start");

        IronSource.setAdaptersDebug(logEnabled);

        IronSource.shouldTrackNetworkState(context, true);

        IronSource.setUserId(UserInfoProvider.getInstance().userId);

        IronSource.setLevelPlayRewardedVideoManualListener(rewardListener);

        IronSource.init((Activity) context, ironSourceApiKey, () -> DebugLog.logDebug("Iron Source Init Finish"), IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

        initing = false;
        inited = true;
    }

    /**
     * Manual-load rewarded listener: readyAdInfo holds the info of the ad reported ready and is
     * cleared when that ad closes; the other callbacks do nothing here.
     */
    public static LevelPlayRewardedVideoManualListener rewardListener = new LevelPlayRewardedVideoManualListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            readyAdInfo = adInfo;
        }

        @Override
        public void onAdLoadFailed(IronSourceError error) {
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
        }

        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            readyAdInfo = null;
        }
    };

    /**
     * Forwards the pause to the top activity only after init has run; before that the call does
     * nothing.
     */
    public static void pauseAds()
    {
        if (isIronSourceInited())
        {
            IronSource.onPause(ActivityUtils.getTopActivity());
        }
    }

    public static boolean isIronSourceInited()
    {
        return inited;
    }

    public static void resumeAds()
    {
        if (isIronSourceInited())
        {
            IronSource.onResume(ActivityUtils.getTopActivity());
        }
    }

    public static void validateIntegration()
    {
        IntegrationHelper.validateIntegration(ActivityUtils.getTopActivity());
    }

    /**
     * Reward and Interstitial map to their manager singletons; any other type yields null.
     */
    public static iAdModel getAdModel(TpAdType adType)
    {
        switch (adType)
        {
            case Reward:
                return RewardVideoManager.getInstance();
            case Interstitial:
                return InterstitialAdManager.getInstance();
        }
        return null;
    }
}
