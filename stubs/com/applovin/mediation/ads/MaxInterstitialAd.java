// Stand-in for the AppLovin MAX SDK (not served here): an interstitial ad for one ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends FullscreenAd {
    /** The ad shown last, for the example and tests to tap on. */
    public static MaxInterstitialAd lastShown;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void showAd(String placement, String customData) {
        if (isReady()) lastShown = this;
        show();
    }
}
