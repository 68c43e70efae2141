// Stand-in for the IronSource LevelPlay SDK (not served here): the static SDK entry point with one
// rewarded video and one interstitial, answered on the main looper from StandInSettings.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.StandInSettings;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Imitates the IronSource static API with one rewarded video slot and one interstitial slot,
 * answering init, load and show by posting to the main looper instead of calling any network. A
 * load takes the listener set at call time and fills from StandInSettings; a show empties the
 * slot, records the ad for tap(), and schedules the callbacks after StandInSettings.watchMillis.
 */
public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final int NO_FILL = 509;
    private static final int NO_AD_TO_SHOW = 520;

    private static String userId;
    private static String dynamicUserId;
    private static boolean paused;
    private static Map<String, String> rewardedVideoServerParameters = new HashMap<>();

    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static LevelPlayInterstitialListener interstitialListener;

    /** The ready ads: set by a fill, cleared by the show. */
    private static AdInfo rewardedAd;
    private static AdInfo interstitialAd;

    /** The ad shown last, for tap(): one of the two listeners is set. */
    private static AdInfo lastShownAd;
    private static Placement lastShownPlacement;
    private static LevelPlayRewardedVideoManualListener lastShownRewardedListener;
    private static LevelPlayInterstitialListener lastShownInterstitialListener;

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * The real SDK initialises here, but this stub ignores appKey and adUnits and only posts
     * completion.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        if (listener != null) {
            main().post(listener::onInitializationComplete);
        }
    }

    /**
     * This is a no-op here; the real SDK turns adapter debug logging on or off.
     */
    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static boolean setDynamicUserId(String id) {
        dynamicUserId = id;
        return true;
    }

    public static String getDynamicUserId() {
        return dynamicUserId;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> params) {
        rewardedVideoServerParameters = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    /** True between onPause and onResume. */
    public static boolean isPaused() {
        return paused;
    }

    // ---- Rewarded video ----

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    /** Answers the rewarded listener set at the time of this call. */
    public static void loadRewardedVideo() {
        final LevelPlayRewardedVideoManualListener listener = rewardedListener;
        main().post(() -> {
            // Fill or no fill comes from StandInSettings.fill when the post runs, not from an ad
            // request.
            if (StandInSettings.fill) {
                AdInfo adInfo = new AdInfo("rewarded_video");
                rewardedAd = adInfo;
                if (listener != null) {
                    listener.onAdReady(adInfo);
                }
            } else if (listener != null) {
                listener.onAdLoadFailed(new IronSourceError(NO_FILL, "Rewarded Video - no fill"));
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAd != null;
    }

    /**
     * Consumes the ready ad: onAdOpened is posted, then after watchMillis onAdRewarded and
     * onAdClosed.
     */
    public static void showRewardedVideo(String placementName) {
        final LevelPlayRewardedVideoManualListener listener = rewardedListener;
        final AdInfo adInfo = rewardedAd;
        if (adInfo == null) {
            if (listener != null) {
                main().post(() -> listener.onAdShowFailed(
                        new IronSourceError(NO_AD_TO_SHOW, "Show Fail - No ads to show"), null));
            }
            return;
        }
        rewardedAd = null;
        final Placement placement = new Placement(placementName, "Reward", 1);
        lastShownAd = adInfo;
        lastShownPlacement = placement;
        lastShownRewardedListener = listener;
        lastShownInterstitialListener = null;
        if (listener == null) {
            return;
        }
        Handler handler = main();
        handler.post(() -> listener.onAdOpened(adInfo));
        // These callbacks always fire after the fixed watchMillis, as if every user watched to the
        // end.
        handler.postDelayed(() -> {
            listener.onAdRewarded(placement, adInfo);
            listener.onAdClosed(adInfo);
        }, StandInSettings.watchMillis);
    }

    // ---- Interstitial ----

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Answers the interstitial listener set at the time of this call. */
    public static void loadInterstitial() {
        final LevelPlayInterstitialListener listener = interstitialListener;
        main().post(() -> {
            if (StandInSettings.fill) {
                AdInfo adInfo = new AdInfo("interstitial");
                interstitialAd = adInfo;
                if (listener != null) {
                    listener.onAdReady(adInfo);
                }
            } else if (listener != null) {
                listener.onAdLoadFailed(new IronSourceError(NO_FILL, "Interstitial - no fill"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * Consumes the ready ad: onAdOpened and onAdShowSucceeded are posted, then after watchMillis
     * onAdClosed.
     */
    public static void showInterstitial() {
        final LevelPlayInterstitialListener listener = interstitialListener;
        final AdInfo adInfo = interstitialAd;
        if (adInfo == null) {
            if (listener != null) {
                main().post(() -> listener.onAdShowFailed(
                        new IronSourceError(NO_AD_TO_SHOW, "Show Fail - No ads to show"), null));
            }
            return;
        }
        interstitialAd = null;
        lastShownAd = adInfo;
        lastShownPlacement = null;
        lastShownRewardedListener = null;
        lastShownInterstitialListener = listener;
        if (listener == null) {
            return;
        }
        Handler handler = main();
        handler.post(() -> {
            listener.onAdOpened(adInfo);
            listener.onAdShowSucceeded(adInfo);
        });
        handler.postDelayed(() -> listener.onAdClosed(adInfo), StandInSettings.watchMillis);
    }

    // ---- For tests and the example ----

    /** A user's tap on the ad shown last: fires its click callback at once. */
    public static void tap() {
        // The real SDK has no such call; if nothing was shown, or the last show had no listener,
        // nothing fires.
        if (lastShownRewardedListener != null) {
            lastShownRewardedListener.onAdClicked(lastShownPlacement, lastShownAd);
        } else if (lastShownInterstitialListener != null) {
            lastShownInterstitialListener.onAdClicked(lastShownAd);
        }
    }
}
