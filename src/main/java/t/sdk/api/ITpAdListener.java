package t.sdk.api;

/**
 * The app's listener of an ad module. value is a ThirdAdReportInfo as JSON.
 */
public interface ITpAdListener {
    void OnAdGroupLoadStart(String unitId, String groupName);

    void OnAdLoad(String unitId, String className, String value);

    void OnAdFail(String unitId, String groupName, String errorMsg);

    void OnAdImpression(String unitId, String className, String value);

    void OnAdImpressionFaild(String unitId, String className, String value, String cause);

    void OnAdClick(String unitId, String className, String value);

    void OnAdClose(String unitId, String className, String value, boolean isNativeAd);

    void OnReward(String unitId, String className, String value);
}
