// Stand-in for the TopOn (AnyThink) SDK (not served here): one loaded self-rendered native ad.
// prepare() posts the impression; the prepare info's click views and tap() fire the click.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.anythink.core.api.ATAdInfo;

import java.util.List;

public class NativeAd {
    private final ATAdInfo adInfo;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativeAdView adView;
    private List<View> clickViews;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(ATAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Always false here. The real SDK reports express or self-rendered according to the ad source.
     */
    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return new ATNativeMaterial(adInfo.getTopOnPlacementId());
    }

    // Puts the self-render view into the ad view unless it is already inside it.
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        adView = view;
        if (view == null || selfRenderView == null) {
            return;
        }
        for (ViewParent p = selfRenderView.getParent(); p != null; p = p.getParent()) {
            if (p == view) {
                return;
            }
        }
        if (selfRenderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
        }
        view.addView(selfRenderView);
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        adView = view;
        clickViews = prepareInfo == null ? null : prepareInfo.getClickViewList();
        if (clickViews != null) {
            for (View clickView : clickViews) {
                if (clickView != null) {
                    clickView.setOnClickListener(v -> tap());
                }
            }
        }
        // Posts the impression as soon as prepare is called, once per ad. The real SDK reports it
        // when the ad view is actually shown.
        if (!impressed && !destroyed) {
            impressed = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && eventListener != null) {
                    eventListener.onAdImpressed(view, adInfo);
                }
            });
        }
    }

    public void setNativeEventListener(ATNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    public void clear(ATNativeAdView view) {
        if (clickViews != null) {
            for (View clickView : clickViews) {
                if (clickView != null) {
                    clickView.setOnClickListener(null);
                }
            }
            clickViews = null;
        }
    }

    /**
     * Only sets a flag that blocks the later impression and clicks. Nothing is released, unlike
     * the real SDK.
     */
    public void destory() {
        destroyed = true;
    }

    // Stands for a user's tap on the ad: fires onAdClicked for this ad.
    public void tap() {
        if (!destroyed && eventListener != null) {
            eventListener.onAdClicked(adView, adInfo);
        }
    }
}
