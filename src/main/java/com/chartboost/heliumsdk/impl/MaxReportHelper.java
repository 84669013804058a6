/*
 * Builds a ThirdAdReportInfo tagged with AdLibType.Max from an AppLovin MaxAd. Network, placement,
 * format and ad unit fields are copied, revenue is scaled by MaxMgr.Discount, and cpm is derived
 * from the scaled revenue. A null ad yields an info carrying only the library type.
 */
package com.chartboost.heliumsdk.impl;

import android.util.Log;

import com.applovin.mediation.MaxAd;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.AdLibType;

public abstract class MaxReportHelper {
    public static ThirdAdReportInfo createReportInfo(MaxAd ad){
        // Defaults custom data to an empty string.
        return createReportInfo(ad, "");
    }

    public static ThirdAdReportInfo createReportInfo(MaxAd ad, String customData){
        ThirdAdReportInfo reportInfo = new ThirdAdReportInfo(AdLibType.Max);

        if(ad != null) {
            reportInfo.countryCode = MaxMgr.GetCountry();
            reportInfo.networkName = ad.getNetworkName();
            reportInfo.networkplacement = ad.getNetworkPlacement();
            reportInfo.adFormat = ad.getFormat().getLabel();
            reportInfo.adUnitId = ad.getAdUnitId();
            reportInfo.vl_revenue = ad.getRevenue() * MaxMgr.Discount;
            reportInfo.revenue = AdUtils.formatRevenue(reportInfo.vl_revenue);
            reportInfo.custom_data = customData;
            // Per-impression revenue times 1000, e.g. vl_revenue 0.0016 gives cpm 1.6.
            reportInfo.cpm = reportInfo.vl_revenue*1000;
            Log.d("MaxAdReportInfo", "Create: info:[" + reportInfo.adFormat + "]" + customData);
        }

        return  reportInfo;
    }
}
