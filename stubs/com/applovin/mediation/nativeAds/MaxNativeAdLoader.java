// Stand-in for the AppLovin MAX SDK (not served here): loads native ads for one ad unit.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.StandInSettings;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<MaxAd> destroyedAds = new HashSet<>();
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers later on the main looper with a fill (a new view holding the ad), or a no-fill error
     * while StandInSettings.fill is off.
     */
    public void loadAd() {
        boolean fill = StandInSettings.fill;
        handler.post(() -> {
            if (fill) {
                MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
                MaxNativeAdView view = new MaxNativeAdView(this, ad, context);
                if (listener != null) listener.onNativeAdLoaded(view, ad);
            } else {
                if (listener != null) listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    /** After this the loader answers no load still pending. */
    public void destroy() {
        listener = null;
    }

    /** After this the ad's view no longer reacts to taps. */
    public void destroy(MaxAd ad) {
        destroyedAds.add(ad);
    }

    void click(MaxAd ad) {
        if (ad != null && !destroyedAds.contains(ad) && listener != null) listener.onNativeAdClicked(ad);
    }
}
