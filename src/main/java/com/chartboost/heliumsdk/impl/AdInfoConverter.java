package com.chartboost.heliumsdk.impl;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Report infos of TopOn and LevelPlay ads, filled as MaxReportHelper and KwaiReportUtil fill
 * theirs. With a null ad info only the library type is set.
 */
public abstract class AdInfoConverter {

    public static ThirdAdReportInfo convert(ATAdInfo info) {
        ThirdAdReportInfo reportInfo = new ThirdAdReportInfo(AdLibType.TopOn);
        if (info != null) {
            reportInfo.countryCode = info.getCountry();
            reportInfo.networkName = info.getNetworkName();
            reportInfo.network_firm_id = info.getNetworkFirmId();
            reportInfo.networkplacement = info.getNetworkPlacementId();
            reportInfo.adFormat = info.getFormat();
            reportInfo.adUnitId = info.getTopOnPlacementId();
            // eCPM is per thousand impressions; cpm is scaled by TopOn's rate.
            reportInfo.cpm = TopOnMgr.cpmRate * info.getEcpm();
            reportInfo.vl_revenue = info.getEcpm() / 1000.0;
            reportInfo.revenue = AdUtils.formatRevenue(reportInfo.vl_revenue);
            Log.d("ATAdReportInfo", "Create: info:[" + reportInfo.adFormat + "]");
        }
        return reportInfo;
    }

    public static ThirdAdReportInfo convert(AdInfo info, TpAdType adType) {
        return convert(info, adType, "");
    }

    public static ThirdAdReportInfo convert(AdInfo info, TpAdType adType, String customData) {
        ThirdAdReportInfo reportInfo = new ThirdAdReportInfo(AdLibType.LevelPlay);
        if (info != null) {
            reportInfo.countryCode = info.getCountry();
            reportInfo.networkName = info.getAdNetwork();
            reportInfo.networkplacement = info.getInstanceName();
            reportInfo.adFormat = adType.name();
            reportInfo.adUnitId = info.getAdUnit();
            // Revenue is per impression; cpm multiplies the scaled value by 1000.
            reportInfo.vl_revenue = info.getRevenue() * IronSourceAdState.cpmRate;
            reportInfo.revenue = AdUtils.formatRevenue(reportInfo.vl_revenue);
            reportInfo.cpm = reportInfo.vl_revenue * 1000;
            reportInfo.custom_data = customData;
            Log.d("ISAdReportInfo", "Create: info:[" + reportInfo.adFormat + "]" + customData);
        }
        return reportInfo;
    }
}
