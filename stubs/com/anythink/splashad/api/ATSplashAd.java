// Stand-in for the TopOn (AnyThink) SDK (not served here): a splash ad of one placement. loadAd()
// answers on the main looper; show() posts onAdShow and, after StandInSettings.watchMillis,
// onAdDismiss, as a viewer who watched and closed it.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.StandInSettings;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    /** The ad shown last, for the example and tests to tap on. */
    public static ATSplashAd lastShown;
    private final String placementId;
    private final ATSplashAdListener listener;
    private ATAdInfo readyAd;
    private ATAdInfo shownAd;
    // Bumped by onDestory() so that answers still pending are dropped.
    private int generation;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchTimeout, String defaultConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        if (generation > 0) {
            // Destroyed: the object is not used again, and loads no more.
            return;
        }
        int gen = generation;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gen != generation) {
                return;
            }
            if (StandInSettings.fill) {
                readyAd = new ATAdInfo(placementId, "Splash");
                if (listener != null) {
                    listener.onAdLoaded(false);
                }
            } else if (listener != null) {
                listener.onNoAdError(new AdError("4001", "No fill", "", "no fill for " + placementId));
            }
        });
    }

    public boolean isAdReady() {
        return readyAd != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(readyAd);
    }

    public void show(Activity activity, ViewGroup container) {
        ATAdInfo ad = readyAd;
        if (ad == null) {
            return;
        }
        readyAd = null;
        shownAd = ad;
        lastShown = this;
        int gen = generation;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (gen != generation) {
                return;
            }
            if (listener != null) {
                listener.onAdShow(ad);
            }
            handler.postDelayed(() -> {
                if (gen == generation && listener != null) {
                    listener.onAdDismiss(ad, new ATSplashAdExtraInfo());
                }
            }, StandInSettings.watchMillis);
        });
    }

    public void onDestory() {
        generation++;
        readyAd = null;
        shownAd = null;
    }

    // Stands for a user's tap on the splash: fires onAdClick for the ad it shows (or last showed).
    public void tap() {
        if (shownAd != null && listener != null) {
            listener.onAdClick(shownAd);
        }
    }
}
