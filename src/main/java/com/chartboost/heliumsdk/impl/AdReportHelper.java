/*
 * Builds a ThirdAdReportInfo tagged with the Admob library type from an AdMob ResponseInfo; the
 * three-argument overload delegates with skip set to true. When responseInfo is null, only the
 * library type is given and no other field is assigned here.
 */
package com.chartboost.heliumsdk.impl;

import com.google.android.gms.ads.ResponseInfo;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

public abstract class AdReportHelper {

    public static ThirdAdReportInfo createReportInfo(String adUnitId, ResponseInfo responseInfo, TpAdType adType) {
        return createReportInfo(adUnitId, responseInfo, adType, true);
    }
    public static ThirdAdReportInfo createReportInfo(String adUnitId, ResponseInfo responseInfo, TpAdType adType, boolean skip) {
        ThirdAdReportInfo adInfo = new ThirdAdReportInfo(AdLibType.Admob);
        if(responseInfo != null){
            adInfo.networkplacement = responseInfo.getLoadedAdapterResponseInfo().getAdapterClassName();//已加载adapter的类名
            adInfo.adFormat = adType.name();
            adInfo.adUnitId = adUnitId;
            // skip true gives "skip", false gives "bigx".
            adInfo.display_format = skip?"skip":"bigx";
        }
        return adInfo;
    }
}
