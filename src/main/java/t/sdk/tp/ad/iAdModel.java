package t.sdk.tp.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad type of one mediation library. The first key names the ad unit, the second its group;
 * customDataJson carries {"userId": ..., "customData": ...}.
 */
public interface iAdModel {
    boolean IsADLoading(String adKey, String adGroupKey);

    boolean IsAdLoaded(String adKey, String adGroupKey);

    boolean IsAdShowing(String adKey, String adGroupKey);

    void LoadAD(Activity activity, String adKey, String adGroupKey, String customDataJson, ViewGroup container, IAdListener listener);

    void ShowAD(Activity activity, String adKey, String adGroupKey, ViewGroup container);

    void CloseAD(String adKey, String adGroupKey);
}
