/*
 * Operations one ad group offers its caller: load with a scene id and a floor price, show into a
 * container, close, set the app's listener, and query whether it is loaded or showing.
 */
package t.sdk.tp.logic.group;

import android.app.Activity;
import android.view.ViewGroup;

import com.chartboost.heliumsdk.impl.LoadedMvpAd;

import t.sdk.api.ITpAdListener;

public interface IGroupMgr {
    void Load(Activity activity, ViewGroup adContainer, String sceneId, double floorPrice);

    void Show(Activity activity, ViewGroup container);

    void Close(Activity activity);

    void SetListener(ITpAdListener listener);

    boolean isLoaded();

    boolean isAdShowing();

    LoadedMvpAd GetLoadedMVP();
}
