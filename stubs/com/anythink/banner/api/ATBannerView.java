// Stand-in for the TopOn (AnyThink) SDK (not served here): a banner view. loadAd() answers on the
// main looper; the impression is posted once per loaded ad when the view is made VISIBLE while it
// holds that ad.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.StandInSettings;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private ATAdInfo loadedAd;
    private boolean impressed;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placement = placementId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (StandInSettings.fill) {
                loadedAd = new ATAdInfo(placement, "Banner");
                impressed = false;
                if (listener != null) {
                    listener.onBannerLoaded();
                }
            } else if (listener != null) {
                listener.onBannerFailed(new AdError("4001", "No fill", "", "no fill for " + placement));
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && loadedAd != null && !impressed && !destroyed) {
            impressed = true;
            ATAdInfo ad = loadedAd;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!destroyed && ad == loadedAd && listener != null) {
                    listener.onBannerShow(ad);
                }
            });
        }
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loadedAd);
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }

    // Stands for a user's tap on the banner: fires onBannerClicked for the ad it holds.
    public void tap() {
        if (loadedAd != null && listener != null) {
            listener.onBannerClicked(loadedAd);
        }
    }
}
