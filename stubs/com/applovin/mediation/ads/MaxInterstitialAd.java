// Stand-in for the AppLovin MAX SDK (not served here): an interstitial ad for one ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.StandInSettings;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    /** The ad shown last, for the example and tests to tap on. */
    public static MaxInterstitialAd lastShown;
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    // The ad last loaded (or shown); ready only from its fill until it is shown.
    private MaxAd ad;
    private boolean ready = false;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper with a fill, or a no-fill error while StandInSettings.fill is off. */
    public void loadAd() {
        boolean fill = StandInSettings.fill;
        handler.post(() -> {
            if (fill) {
                ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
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
    public void showAd(String placement, String customData) {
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

    /** Stands for a user's tap: fires onAdClicked for the ad held (or last shown). */
    public void tap() {
        if (ad != null && listener != null) listener.onAdClicked(ad);
    }
}
