// Stand-in for the IronSource LevelPlay SDK: init, interstitial and manual-load rewarded video, served locally.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds one interstitial listener and one rewarded video listener: the last one set gets every
 * callback. There is no ad unit id per load; at most one ad of each format is ready at a time.
 */
public class IronSource {
    private static final String TAG = "IronSource";

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_AD_UNIT_NOT_INITIALIZED = 2;
    public static final int ERROR_NO_AD_TO_SHOW = 3;

    public static final String FORMAT_INTERSTITIAL = "interstitial";
    public static final String FORMAT_REWARDED_VIDEO = "rewarded_video";

    /** Revenue of each ad served; 0 until a caller sets it. */
    public static double revenue;
    /** Network and instance names that served ads carry. */
    public static String adNetwork = "ironSource";
    public static String instanceName = "Bidding";
    /** The reward that a rewarded video show grants. */
    public static String rewardName = "Reward";
    public static int rewardAmount = 1;

    // SDK state; plain static fields so that tests can reset them.
    public static boolean adaptersDebug;
    public static boolean trackNetworkState;
    public static String userId;
    public static String dynamicUserId;
    public static String appKey;
    public static List<AD_UNIT> adUnits;
    public static boolean initStarted;
    public static boolean initCompleted;
    public static boolean paused;
    public static LevelPlayInterstitialListener interstitialListener;
    public static LevelPlayRewardedVideoManualListener rewardedVideoListener;
    public static boolean interstitialLoading;
    /** The ready interstitial, null when none is ready. */
    public static AdInfo interstitialAd;
    /** The interstitial shown last, for a test's click. */
    public static AdInfo shownInterstitialAd;
    public static boolean rewardedVideoLoading;
    /** The ready rewarded video, null when none is ready. */
    public static AdInfo rewardedVideoAd;
    /** The rewarded video shown last and its reward, for a test's click. */
    public static AdInfo shownRewardedVideoAd;
    public static Placement shownPlacement;

    /**
     * Only stores the flag; unlike the library, it turns on no adapter debug logging.
     */
    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    /**
     * The context is ignored and only the flag is stored; nothing watches the network here.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setDynamicUserId(String id) {
        dynamicUserId = id;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static LevelPlayInterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    public static LevelPlayRewardedVideoManualListener getRewardedVideoListener() {
        return rewardedVideoListener;
    }

    /**
     * Completes on the main looper. Later calls are ignored. A blank app key never completes.
     * No ad units given means all of them.
     */
    public static void init(Activity activity, String key, InitListener listener, AD_UNIT... units) {
        // Any nonblank key completes on the next main-looper turn without contacting a server,
        // whereas the library fetches its configuration for the app key over the network.
        if (initStarted) {
            Log.w(TAG, "init: already called");
            return;
        }
        initStarted = true;
        appKey = key;
        adUnits = units == null || units.length == 0 ? Arrays.asList(AD_UNIT.values()) : Arrays.asList(units);
        if (key == null || key.trim().isEmpty()) {
            Log.e(TAG, "init: blank app key, not initialized");
            return;
        }
        Log.d(TAG, "init: appKey=" + key + " adUnits=" + adUnits);
        post(() -> {
            initCompleted = true;
            if (listener != null) {
                listener.onInitComplete();
            }
        });
    }

    /**
     * Only sets a flag and ignores the activity; the resume call does the same in reverse.
     */
    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void loadInterstitial() {
        IronSourceError error = loadError(AD_UNIT.INTERSTITIAL);
        if (error != null) {
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onAdLoadFailed(error);
                }
            });
            return;
        }
        if (interstitialAd != null) {
            AdInfo ready = interstitialAd;
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onAdReady(ready);
                }
            });
            return;
        }
        if (interstitialLoading) {
            return;
        }
        interstitialLoading = true;
        // Fills on the next main-looper turn with no request going out, so a valid load never
        // fails for lack of fill as one can in the library.
        post(() -> {
            interstitialLoading = false;
            interstitialAd = newAd(FORMAT_INTERSTITIAL);
            if (interstitialListener != null) {
                interstitialListener.onAdReady(interstitialAd);
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * Opened, show succeeded, then closed, as a user who closes it at once.
     */
    public static void showInterstitial() {
        AdInfo ad = interstitialAd;
        if (ad == null) {
            IronSourceError error = new IronSourceError(ERROR_NO_AD_TO_SHOW, "No interstitial ready to show");
            post(() -> {
                if (interstitialListener != null) {
                    interstitialListener.onAdShowFailed(error, null);
                }
            });
            return;
        }
        interstitialAd = null;
        shownInterstitialAd = ad;
        Log.d(TAG, "showInterstitial: dynamicUserId=" + dynamicUserId);
        // No ad screen appears: open, show succeeded and close are all posted at once, so closing
        // needs no user action and no click callback is ever sent.
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onAdOpened(ad);
            }
        });
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onAdShowSucceeded(ad);
            }
        });
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onAdClosed(ad);
            }
        });
    }

    public static void loadRewardedVideo() {
        IronSourceError error = loadError(AD_UNIT.REWARDED_VIDEO);
        if (error != null) {
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdLoadFailed(error);
                }
            });
            return;
        }
        if (rewardedVideoAd != null) {
            AdInfo ready = rewardedVideoAd;
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdReady(ready);
                }
            });
            return;
        }
        if (rewardedVideoLoading) {
            return;
        }
        rewardedVideoLoading = true;
        post(() -> {
            rewardedVideoLoading = false;
            rewardedVideoAd = newAd(FORMAT_REWARDED_VIDEO);
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdReady(rewardedVideoAd);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAd != null;
    }

    /**
     * Opened, rewarded with rewardName/rewardAmount, then closed, as a user who closes it at once.
     */
    public static void showRewardedVideo() {
        AdInfo ad = rewardedVideoAd;
        if (ad == null) {
            IronSourceError error = new IronSourceError(ERROR_NO_AD_TO_SHOW, "No rewarded video ready to show");
            post(() -> {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onAdShowFailed(error, null);
                }
            });
            return;
        }
        rewardedVideoAd = null;
        // The reward comes from the static rewardName and rewardAmount, not from a placement set
        // up for the app as in the library.
        Placement placement = new Placement(rewardName, rewardAmount);
        shownRewardedVideoAd = ad;
        shownPlacement = placement;
        Log.d(TAG, "showRewardedVideo: dynamicUserId=" + dynamicUserId);
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdOpened(ad);
            }
        });
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdRewarded(placement, ad);
            }
        });
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdClosed(ad);
            }
        });
    }

    /**
     * Null when a load of this unit may go ahead.
     */
    private static IronSourceError loadError(AD_UNIT unit) {
        if (!initCompleted) {
            return new IronSourceError(ERROR_NOT_INITIALIZED, "Load " + unit + " before init completed");
        }
        if (adUnits != null && !adUnits.contains(unit)) {
            return new IronSourceError(ERROR_AD_UNIT_NOT_INITIALIZED, unit + " was not passed to init");
        }
        return null;
    }

    private static AdInfo newAd(String format) {
        // Every ad carries the static revenue, network and instance name set on this class, where
        // the library reports those of the network that served it.
        return new AdInfo(format, adNetwork, instanceName, revenue, Locale.getDefault().getCountry());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
