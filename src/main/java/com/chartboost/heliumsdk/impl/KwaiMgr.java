/*
 * Initializes the Kwai ad SDK once per process with the user id, logging flag and an SDK config.
 * It stores the CPM rate later used for revenue reports and maps ad types to the Kwai ad model
 * singletons.
 */
package com.chartboost.heliumsdk.impl;

import java.nio.charset.StandardCharsets;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.api.KwaiSDK;
import tp.ad.kwai.model.SDKConfig;

public abstract class KwaiMgr
{
    private static boolean initializing = false;
    public static boolean kwaiInited = false;
    public static boolean isKwaiInited() { return kwaiInited; }

    public static float cpmRate;

    /**
     * Does nothing for an app id that AdUtils rejects, or while init is done or in progress. The
     * flags change only in the SDK's init callback, so initializing stays true until then and
     * repeat calls return early.
     */
    public static void initKwai(String appId, float cpmRate, boolean logEnabled)
    {
        if (AdUtils.isInvalidAppId(appId))
        {
            return;
        }

        if (isKwaiInited() || initializing)
        {
            return;
        }

        initializing = true;
        KwaiMgr.cpmRate = cpmRate;
        KwaiSDK.SetUserId(UserInfoProvider.getInstance().userId);
        KwaiSDK.SetEnableLog(logEnabled);

        SDKConfig config = new SDKConfig();
        // ISO-8859-1 maps each byte to one char, so the key bytes pass through unchanged.
        config.aesKey = new String(AesCrypto.aesKey, StandardCharsets.ISO_8859_1);
        config.rootUrl = "https://ads.example/ad/network/kwai/v1";
        config.appId = appId;

        KwaiSDK.Init(config, result ->
        {
            initializing = false;
            kwaiInited = true;
            DebugLog.logDebug("Kwai Init Finish");
        });
    }

    public static iAdModel getAdModel(TpAdType adType)
    {
        switch (adType)
        {
            case Reward:
                return KwaiRewardedAdModel.getInstance();
            case Interstitial:
                return KwaiInterstitialAdModel.getInstance();
        }
        return null;
    }
}
