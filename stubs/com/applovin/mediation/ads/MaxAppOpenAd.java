// Stand-in for the AppLovin MAX SDK (not served here): an app-open (splash) ad for one ad unit.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAppOpenAd extends FullscreenAd {
    /** The ad shown last, for the example and tests to tap on. */
    public static MaxAppOpenAd lastShown;
    private boolean destroyed = false;

    public MaxAppOpenAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (!destroyed) super.loadAd();
    }

    public void showAd() {
        if (destroyed) return;
        if (isReady()) lastShown = this;
        show();
    }

    /** Drops the ad and any callbacks still pending; the object is not used again. */
    public void destroy() {
        destroyed = true;
        drop();
    }
}
