// Stand-in for the AppLovin MAX SDK (not served here): the view that renders one native ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdLoader loader;
    private final MaxAd ad;

    MaxNativeAdView(MaxNativeAdLoader loader, MaxAd ad, Context context) {
        super(context);
        this.loader = loader;
        this.ad = ad;
    }

    /** Stands for a user's tap: fires the loader's onNativeAdClicked for the ad this view holds. */
    public void tap() {
        loader.click(ad);
    }
}
