// Stand-in for the AppLovin MAX SDK (not served here): what its full-screen ads share. A load
// answers later on the main looper with a fill, or a no-fill error while StandInSettings.fill is
// off; a shown ad is displayed at once and, after StandInSettings.watchMillis, closed by the viewer.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.StandInSettings;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    // The ad last loaded (or shown); ready only from its fill until it is shown.
    private MaxAd ad;
    private boolean ready = false;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void loadAd() {
        boolean fill = StandInSettings.fill;
        handler.post(() -> {
            if (fill) {
                ad = new MaxAd(adUnitId, format);
                ready = true;
                if (listener != null) listener.onAdLoaded(ad);
            } else {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    void show() {
        MaxAd shown = ad;
        if (!ready) {
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(shown, new MaxError(-24, "Ad not ready"));
            });
            return;
        }
        ready = false;
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                watched(shown);
                listener.onAdHidden(shown);
            }
        }, StandInSettings.watchMillis);
    }

    /** What the viewer gets for watching to the end, before the ad closes. */
    void watched(MaxAd shown) {
    }

    void drop() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Stands for a user's tap: fires onAdClicked for the ad held (or last shown). */
    public void tap() {
        if (ad != null && listener != null) listener.onAdClicked(ad);
    }
}
