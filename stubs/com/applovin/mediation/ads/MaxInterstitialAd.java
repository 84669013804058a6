// Stand-in for the AppLovin MAX SDK: an interstitial; fills on the main looper, a show displays then hides it.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends FullScreenAd {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, sdk, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(String placement, String customData) {
        show();
    }
}
