// Stand-in for the TopOn SDK: native ad loader; a request fills on the main looper into a one-ad cache.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the SDK, which fetches ads over the network, this stub fills every request that passes
 * the checks locally with made-up texts built from the placement id and the key_width and
 * key_height extras.
 */
public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra = new HashMap<>();
    /** The loaded ad not yet taken with getNativeAd, or null. */
    private NativeAd cachedAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public ATNativeNetworkListener getListener() {
        return listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra == null ? new HashMap<>() : new HashMap<>(localExtra);
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> caches = new ArrayList<>();
        if (cachedAd != null) {
            caches.add(cachedAd.getAdInfo());
        }
        return caches;
    }

    public void makeAdRequest() {
        final AdError error = AdError.checkLoad(placementId);
        final int width = intExtra("key_width");
        final int height = intExtra("key_height");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                if (listener != null) {
                    listener.onNativeAdLoadFail(error);
                }
                return;
            }
            ATNativeMaterial material = new ATNativeMaterial(
                    "Native ad " + placementId,
                    "Requested size " + width + "x" + height,
                    "Open " + placementId);
            cachedAd = new NativeAd(ATAdInfo.forLoad(placementId, "Native"), material);
            if (listener != null) {
                listener.onNativeAdLoaded();
            }
        });
    }

    /** Gives the cached ad once; null afterwards until another request fills. */
    public NativeAd getNativeAd() {
        NativeAd ad = cachedAd;
        cachedAd = null;
        return ad;
    }

    private int intExtra(String key) {
        Object value = localExtra.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
