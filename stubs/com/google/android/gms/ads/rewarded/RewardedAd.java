// Stand-in for the Google Mobile Ads SDK: a rewarded ad; fills on the main looper, a show plays it through to the reward and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

public class RewardedAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdValue adValue;
    private final RewardItem rewardItem;
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private OnPaidEventListener onPaidEventListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId, ResponseInfo responseInfo, AdValue adValue, RewardItem rewardItem) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adValue = adValue;
        this.rewardItem = rewardItem;
    }

    /** Fills unless MobileAds is not initialized, the context is null or the unit id is blank. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        final int code;
        final String message;
        if (!MobileAds.initialized) {
            code = 0;
            message = "MobileAds is not initialized";
        } else if (adUnitId == null || adUnitId.trim().isEmpty()) {
            code = 1;
            message = "ad unit id is blank";
        } else if (context == null) {
            code = 2;
            message = "context is null";
        } else {
            code = -1;
            message = null;
        }
        if (message != null) {
            // Refused before any request went out, so there is no response info.
            final LoadAdError error = new LoadAdError(code, message, null);
            post(() -> callback.onAdFailedToLoad(error));
            return;
        }
        final RewardedAd ad = new RewardedAd(adUnitId,
                new ResponseInfo(UUID.randomUUID().toString(), new AdapterResponseInfo(AdMobAdapter.class.getName())),
                new AdValue(Math.round(MobileAds.revenue * 1_000_000)),
                new RewardItem(MobileAds.rewardAmount, MobileAds.rewardType));
        post(() -> callback.onAdLoaded(ad));
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** The registered callback, for a caller that plays a click. */
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    /**
     * Shows the ad once: showed, impression, paid, reward, then dismissed, as a user who watches it
     * and closes it. A second show, or one without an activity, fails to show.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown || activity == null) {
            final AdError error = shown ? new AdError(3, "ad was already shown") : new AdError(2, "activity is null");
            post(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
                }
            });
            return;
        }
        shown = true;
        post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
        });
        post(() -> {
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(adValue);
            }
        });
        post(() -> {
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(rewardItem);
            }
        });
        post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
