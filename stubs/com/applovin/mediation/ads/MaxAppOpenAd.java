// Stand-in for the AppLovin MAX SDK: an app-open ad; fills on the main looper, a show displays then hides it.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd extends FullScreenAd {
    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId, sdk, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        show();
    }

    /** Pending callbacks are dropped. */
    public void destroy() {
        destroyed = true;
    }
}
