// Stand-in for the Kwai SDK: loads and shows interstitial and rewarded ads per ad key, served locally.
package tp.ad.kwai.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.AdFormat;
import tp.ad.kwai.model.KwaiAdInfo;

/**
 * Each ad key keeps the listener of its last load, which gets every callback for that key.
 */
public class KwaiAD {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_INVALID_REQUEST = 2;
    public static final int ERROR_NO_AD_TO_SHOW = 3;

    /** eCPM of each ad served; 0 until a caller sets it. */
    public static double ecpm;
    /** Network name that served ads carry. */
    public static String adNetwork = "Kwai";

    // SDK state; plain static fields so that tests can reset them.
    public static KwaiAD instance;
    public static Map<String, ADListener> listeners = new HashMap<>();
    public static Set<String> loading = new HashSet<>();
    /** Ready ads by ad key. */
    public static Map<String, KwaiAdInfo> readyAds = new HashMap<>();
    /** The ad shown last for each ad key, for a test's click. */
    public static Map<String, KwaiAdInfo> shownAds = new HashMap<>();

    public static KwaiAD getInstance() {
        if (instance == null) {
            instance = new KwaiAD();
        }
        return instance;
    }

    /**
     * Fills on the main looper. A blank ad key, a missing format, or a load before init has
     * completed fails instead.
     */
    public void LoadAd(AdFormat format, String adKey, ADListener listener) {
        listeners.put(adKey, listener);
        ADError error = null;
        if (!KwaiSDK.inited) {
            error = new ADError(ERROR_NOT_INITIALIZED, "SDK not initialized");
        } else if (KwaiSDK.isBlank(adKey) || format == null) {
            error = new ADError(ERROR_INVALID_REQUEST, "Invalid ad key [" + adKey + "] or format [" + format + "]");
        }
        if (error != null) {
            ADError loadError = error;
            post(() -> {
                ADListener l = listeners.get(adKey);
                if (l != null) {
                    l.OnAdLoadFailed(adKey, loadError);
                }
            });
            return;
        }
        KwaiSDK.log("LoadAd: " + format + " " + adKey);
        KwaiAdInfo ready = readyAds.get(adKey);
        if (ready != null) {
            post(() -> {
                ADListener l = listeners.get(adKey);
                if (l != null) {
                    l.OnAdLoaded(adKey, ready);
                }
            });
            return;
        }
        if (!loading.add(adKey)) {
            return;
        }
        post(() -> {
            loading.remove(adKey);
            KwaiAdInfo info = new KwaiAdInfo(adKey, format, adNetwork, ecpm, Locale.getDefault().getCountry());
            readyAds.put(adKey, info);
            ADListener l = listeners.get(adKey);
            if (l != null) {
                l.OnAdLoaded(adKey, info);
            }
        });
    }

    public boolean IsReady(String adKey) {
        return readyAds.containsKey(adKey);
    }

    /**
     * Shown, rewarded (REWARD format only), then closed, as a user who closes it at once.
     */
    public void ShowAd(String adKey) {
        KwaiAdInfo info = readyAds.remove(adKey);
        if (info == null) {
            ADError error = new ADError(ERROR_NO_AD_TO_SHOW, "No ad ready for [" + adKey + "]");
            post(() -> {
                ADListener l = listeners.get(adKey);
                if (l != null) {
                    l.OnAdShowFailed(adKey, null, error);
                }
            });
            return;
        }
        KwaiSDK.log("ShowAd: " + info);
        shownAds.put(adKey, info);
        post(() -> {
            ADListener l = listeners.get(adKey);
            if (l != null) {
                l.OnAdShow(adKey, info);
            }
        });
        if (info.adFormat == AdFormat.REWARD) {
            post(() -> {
                ADListener l = listeners.get(adKey);
                if (l != null) {
                    l.OnAdReward(adKey, info);
                }
            });
        }
        post(() -> {
            ADListener l = listeners.get(adKey);
            if (l != null) {
                l.OnAdClose(adKey, info);
            }
        });
    }

    /**
     * The listener of the last load for this ad key, for a test's click.
     */
    public ADListener getListener(String adKey) {
        return listeners.get(adKey);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
