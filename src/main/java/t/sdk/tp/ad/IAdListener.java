package t.sdk.tp.ad;

import t.sdk.api.ThirdAdReportInfo;

/**
 * Events of one ad model, each keyed by the ad unit that raised it.
 */
public interface IAdListener {
    void OnAdGroupLoadStart(String adKey);

    void OnAdLoad(String adKey, ThirdAdReportInfo info);

    void OnAdFail(String adKey, String errorMsg);

    void OnAdImpression(String adKey, ThirdAdReportInfo info);

    void OnAdImpressionFaild(String adKey, ThirdAdReportInfo info, String cause);

    void OnAdClick(String adKey, ThirdAdReportInfo info);

    void OnAdClose(String adKey, ThirdAdReportInfo info, boolean rewarded);

    void OnReward(String adKey, ThirdAdReportInfo info);
}
