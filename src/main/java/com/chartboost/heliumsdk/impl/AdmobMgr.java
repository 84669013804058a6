package com.chartboost.heliumsdk.impl;

import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.android.gms.ads.MobileAds;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Static state for the Google Mobile Ads SDK, shared process-wide.
 */
public abstract class AdmobMgr
{
    public static boolean inited = false;
    public static float cpmRate;

    private static boolean initing = false;

    /**
     * Calls after the first are ignored, including their weight. placeId and appKey are only
     * checked by AdManager; MobileAds.initialize takes no key.
     */
    public static void init(String placeId, String appKey, float weight, boolean isDebug, Context context)
    {
        if (inited || initing)
        {
            return;
        }

        initing = true;
        // Stored before init so reports built from any callback use this rate.
        AdmobMgr.cpmRate = weight;

        DebugLog.logDebug("Admob Init Start, debug:" + isDebug);

        MobileAds.initialize(context, () ->
        {
            // inited becomes true only here, on the main thread.
            initing = false;
            inited = true;
            DebugLog.logDebug("Admob Init Finish");
        });
    }

    public static void checkIntegration()
    {
        MobileAds.openAdInspector(ActivityUtils.getTopActivity(), error ->
        {
            if (error != null)
            {
                DebugLog.logDebug("Admob AdInspector Error:" + error.getMessage());
            }
        });
    }

    /**
     * Returns null for ad types other than Banner and Reward.
     */
    public static iAdModel getModel(TpAdType adType)
    {
        switch (adType)
        {
            case Banner:
                return AdmobBannerAd.getInstance();
            case Reward:
                return AdmobRewardVideo.getInstance();
        }
        return null;
    }
}
