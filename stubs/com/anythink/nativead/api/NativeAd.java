// Stand-in for the TopOn SDK: a loaded self-rendered native ad; impression when prepared, clicks from its views.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeAdView adView;
    private final List<View> boundViews = new ArrayList<>();
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(ATAdInfo adInfo, ATNativeMaterial material) {
        this.adInfo = adInfo;
        this.material = material;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    /** The event listener the project registered; a test may call onAdClicked on it. */
    public ATNativeEventListener getNativeEventListener() {
        return eventListener;
    }

    /** The dislike listener the project registered; a test may call onAdCloseButtonClick on it. */
    public ATNativeDislikeListener getDislikeCallbackListener() {
        return dislikeListener;
    }

    /** The view the ad was last prepared into, or null. */
    public ATNativeAdView getAdView() {
        return adView;
    }

    /** Puts the self-rendered content view into the ad view, unless it is already there. */
    public void renderAdContainer(ATNativeAdView view, View content) {
        if (view == null || content == null || content.getParent() == view) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        view.addView(content);
    }

    /**
     * Binds the ad to its views: a click on a click view reports onAdClicked, a click on the close
     * view reports onAdCloseButtonClick. The first prepare reports the impression.
     */
    public void prepare(ATNativeAdView view, ATNativePrepareInfo info) {
        if (destroyed) {
            return;
        }
        unbind();
        adView = view;
        if (info != null) {
            if (info.getClickViewList() != null) {
                for (View clickView : info.getClickViewList()) {
                    bind(clickView, v -> {
                        if (!destroyed && eventListener != null) {
                            eventListener.onAdClicked(adView, adInfo);
                        }
                    });
                }
            }
            bind(info.getCloseView(), v -> {
                if (!destroyed && dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(adView, adInfo);
                }
            });
        }
        if (!impressed) {
            impressed = true;
            final ATNativeAdView shownIn = view;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && eventListener != null) {
                    eventListener.onAdImpressed(shownIn, adInfo);
                }
            });
        }
    }

    public void clear(ATNativeAdView view) {
        unbind();
        adView = null;
    }

    public void destory() {
        clear(adView);
        destroyed = true;
    }

    private void bind(View view, View.OnClickListener onClick) {
        if (view != null) {
            view.setOnClickListener(onClick);
            boundViews.add(view);
        }
    }

    private void unbind() {
        for (View view : boundViews) {
            view.setOnClickListener(null);
        }
        boundViews.clear();
    }
}
