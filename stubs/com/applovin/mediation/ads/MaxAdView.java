// Stand-in for the AppLovin MAX SDK (not served here): a banner view for one ad unit.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.StandInSettings;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports onAdDisplayed once per loaded ad, posted when the view becomes VISIBLE (or auto
 * refresh starts) while it holds a loaded ad. There is no timed refresh.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean displayReported = false;
    private boolean autoRefresh = false;
    private boolean destroyed = false;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        reportDisplayedIfShown();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** Answers later on the main looper with a fill, or a no-fill error while StandInSettings.fill is off. */
    public void loadAd() {
        if (destroyed) return;
        boolean fill = StandInSettings.fill;
        handler.post(() -> {
            if (destroyed) return;
            if (fill) {
                ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
                displayReported = false;
                if (listener != null) listener.onAdLoaded(ad);
                reportDisplayedIfShown();
            } else {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        reportDisplayedIfShown();
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Stands for a user's tap: fires onAdClicked for the ad the view holds. */
    public void tap() {
        if (ad != null && listener != null) listener.onAdClicked(ad);
    }

    private void reportDisplayedIfShown() {
        // setVisibility may run from the View constructor, before the fields are set.
        if (handler == null || destroyed || ad == null || displayReported || getVisibility() != VISIBLE) return;
        MaxAd shown = ad;
        displayReported = true;
        handler.post(() -> {
            if (ad != shown || destroyed) return;
            if (getVisibility() != VISIBLE) {
                // Hidden again before it was seen: report when it next becomes visible.
                displayReported = false;
                return;
            }
            if (listener != null) listener.onAdDisplayed(shown);
        });
    }
}
