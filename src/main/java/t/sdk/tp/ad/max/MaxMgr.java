package t.sdk.tp.ad.max;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.chartboost.heliumsdk.impl.AdUtils;
import com.chartboost.heliumsdk.impl.BannerAdManager;
import com.chartboost.heliumsdk.impl.DebugLog;
import com.chartboost.heliumsdk.impl.MaxInterstitialModel;
import com.chartboost.heliumsdk.impl.MaxSplashAd;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Static state for the AppLovin MAX SDK, shared process-wide.
 */
public abstract class MaxMgr
{
    /**
     * The SDK object the MAX ad classes are built with. It is set when Init starts, so ads created
     * before the init completes still hold it; their loads fail until then.
     */
    public static AppLovinSdk inst;
    public static float Discount;
    public static boolean inited = false;
    private static boolean initing = false;

    public static boolean hasInited()
    {
        return inited;
    }

    /**
     * Calls after the first valid one are ignored, including their weight and isDebug values.
     */
    public static void Init(String appKey, float weight, boolean isDebug, Context context)
    {
        if (AdUtils.isInvalidAppId(appKey))
        {
            return;
        }

        if (hasInited() || initing)
        {
            return;
        }

        initing = true;
        // Stored before init so reports built from any callback use this weight.
        Discount = weight;

        DebugLog.logDebug("Max Init Start");

        inst = AppLovinSdk.getInstance(context);
        inst.setVerboseLogging(isDebug);
        inst.initialize(appKey, configuration ->
        {
            // inited becomes true only here. Until this runs, the ad models reject loads and
            // further Init calls return early.
            initing = false;
            inited = true;
            DebugLog.logDebug("Max Init Finish");
        });
    }

    /**
     * Empty until the SDK has finished its init.
     */
    public static String GetCountry()
    {
        if (inst == null)
        {
            return "";
        }
        AppLovinSdkConfiguration configuration = inst.getConfiguration();
        if (configuration == null || configuration.getCountryCode() == null)
        {
            return "";
        }
        return configuration.getCountryCode();
    }

    public static void IntegrationChecking()
    {
        if (inst == null)
        {
            DebugLog.logDebug("Max IntegrationChecking: not inited");
            return;
        }
        inst.showMediationDebugger();
    }

    /**
     * Returns null for ad types other than Interstitial, Banner and Splash.
     */
    public static iAdModel GetModel(TpAdType type)
    {
        switch (type)
        {
            case Interstitial:
                return MaxInterstitialModel.getInstance();
            case Banner:
                return BannerAdManager.getInstance();
            case Splash:
                return MaxSplashAd.getInstance();
        }
        return null;
    }
}
