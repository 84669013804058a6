// Stand-in for the Kwai SDK: callbacks of one ad unit, each with its ad key.
package tp.ad.kwai.model;

public interface ADListener {
    void OnAdLoaded(String adKey, KwaiAdInfo adInfo);

    void OnAdLoadFailed(String adKey, ADError error);

    void OnAdShow(String adKey, KwaiAdInfo adInfo);

    void OnAdClick(String adKey, KwaiAdInfo adInfo);

    void OnAdClose(String adKey, KwaiAdInfo adInfo);

    void OnAdReward(String adKey, KwaiAdInfo adInfo);

    void OnAdShowFailed(String adKey, KwaiAdInfo adInfo, ADError error);
}
