/*
 * Receives the events of one ad group, each with the group's name: load start and load failure
 * name the module, while the other six name the ad unit that raised them. OnAdClose also tells
 * whether the ad earned a reward.
 */
package t.sdk.api;

/**
 * The app's listener of an ad module. value is a ThirdAdReportInfo as JSON.
 */
public interface ITpAdListener {
    void OnAdGroupLoadStart(String groupName, String moduleName);

    void OnAdLoad(String groupName, String adKey, String value);

    void OnAdFail(String groupName, String moduleName, String errorMsg);

    void OnAdImpression(String groupName, String adKey, String value);

    void OnAdImpressionFaild(String groupName, String adKey, String value, String cause);

    void OnAdClick(String groupName, String adKey, String value);

    void OnAdClose(String groupName, String adKey, String value, boolean rewarded);

    void OnReward(String groupName, String adKey, String value);
}
