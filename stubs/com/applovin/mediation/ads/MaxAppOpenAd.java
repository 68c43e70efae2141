// Stand-in for the AppLovin MAX SDK (not served here): an app-open (splash) ad for one ad unit.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.StandInSettings;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd {
    /** The ad shown last, for the example and tests to tap on. */
    public static MaxAppOpenAd lastShown;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    // The ad last loaded (or shown); ready only from its fill until it is shown or destroyed.
    private MaxAd ad;
    private boolean ready = false;
    private boolean destroyed = false;

    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper with a fill, or a no-fill error while StandInSettings.fill is off. */
    public void loadAd() {
        if (destroyed) return;
        boolean fill = StandInSettings.fill;
        handler.post(() -> {
            if (fill) {
                ad = new MaxAd(adUnitId, MaxAdFormat.APP_OPEN);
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

    /** Displayed at once; after StandInSettings.watchMillis the viewer closes it (hidden). */
    public void showAd() {
        if (destroyed) return;
        MaxAd shown = ad;
        if (!ready) {
            handler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(shown, new MaxError(-24, "Ad not ready"));
            });
            return;
        }
        ready = false;
        lastShown = this;
        handler.post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
        });
        handler.postDelayed(() -> {
            if (listener != null) listener.onAdHidden(shown);
        }, StandInSettings.watchMillis);
    }

    /** Drops the ad and any callbacks still pending; the object is not used again. */
    public void destroy() {
        destroyed = true;
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Stands for a user's tap: fires onAdClicked for the ad held (or last shown). */
    public void tap() {
        if (ad != null && listener != null) listener.onAdClicked(ad);
    }
}
