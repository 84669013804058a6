/*
 * Builds the report record for a Kwai ad event, copying country, network and unit ids from the ad
 * info and deriving CPM and revenue from its price.
 */
package com.chartboost.heliumsdk.impl;

import android.util.Log;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.model.KwaiAdInfo;

public abstract class KwaiReportUtil
{
    public static ThirdAdReportInfo createReportInfo(KwaiAdInfo info, TpAdType adType)
    {
        return createReportInfo(info, adType, "");
    }

    /**
     * With null info only the library type is set. Example: price 2.5 and cpmRate 0.8 give cpm 2.0
     * and vl_revenue 0.0025. The two-argument form passes an empty custom data string.
     */
    public static ThirdAdReportInfo createReportInfo(KwaiAdInfo info, TpAdType adType, String customData)
    {
        ThirdAdReportInfo reportInfo = new ThirdAdReportInfo(AdLibType.Kwai);
        if (info != null)
        {
            reportInfo.countryCode = info.country;
            reportInfo.networkName = info.adNetwork;
            reportInfo.networkplacement = info.adUnitId;
            reportInfo.adFormat = adType.name();
            reportInfo.adUnitId = info.adUnitId;
            reportInfo.cpm = KwaiMgr.cpmRate * info.price;
            // price is per thousand impressions
            reportInfo.vl_revenue = info.price / 1000.0;
            reportInfo.revenue = AdUtils.formatRevenue(reportInfo.vl_revenue);
            reportInfo.custom_data = customData;
            Log.d("ISAdReportInfo", "Create: info:["+ reportInfo.adFormat + "]" + customData );
        }
        return reportInfo;
    }
}
