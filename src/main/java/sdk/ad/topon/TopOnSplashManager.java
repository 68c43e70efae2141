/*
 * Keeps one splash ad slot per ad unit key in a process-wide singleton, loading each through the
 * TopOn ATSplashAd and showing it by starting TopOnSplashActivity with the key as the
 * "SplashAdUnitId" extra. LoadAD creates a slot on first use and asks it to load, while ShowAD
 * only acts once the slot reports a ready ad. Each slot keeps loading, loaded, showing and closed
 * flags that its SDK callbacks update, and it forwards each load start, load, failure, impression,
 * click and close to its listeners. A dismiss finishes the activity and resets the slot, so the
 * next LoadAD for that key starts a fresh ad.
 */
package sdk.ad.topon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.manager.AdManager;
import app.remote.RemoteConfigHolder;
import app.util.LogUtil;
import ad.interstitial.AdReportMapper;

import t.sdk.api.DefaultSplash;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

public class TopOnSplashManager implements iAdModel {
    private static final String TAG = "rr000O00000Oo";
    private static final TopOnSplashManager INSTANCE = new TopOnSplashManager();

    public static TopOnSplashManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by ad unit id. Entries are never removed, so one slot is reused across every load and
     * show cycle for its key.
     */
    private Map<String, TopOnSplashSlot> slots = new HashMap<>();

    @Override
    public boolean IsADLoading(String key) {
        TopOnSplashSlot slot = findSlot(key);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String key) {
        TopOnSplashSlot slot = findSlot(key);
        // Loaded means the SDK itself reports a ready ad, not the slot's loaded flag.
        return slot != null && slot.isAdReady();
    }

    @Override
    public boolean IsAdShowing(String key) {
        TopOnSplashSlot slot = findSlot(key);
        return slot != null && slot.isShowing;
    }

    @Override
    public void LoadAD(String key, String customDataJson, ViewGroup extraView, IAdListener listener) {
        if (!AdManager.isReady()) {
            LogUtil.debugTag(TAG, "RequireRewardVideo: ");
        }
        // A second request is skipped while one is in flight or an ad is waiting to be shown, so
        // listeners get one OnAdGroupLoadStart per cycle.
        if (IsAdLoaded(key) || IsADLoading(key)) {
            return;
        }
        // The listener is only registered when the slot is created. Later calls for the same key
        // keep the first slot's listeners.
        TopOnSplashSlot slot = findSlot(key);
        if (slot == null) {
            slot = new TopOnSplashSlot(key, listener);
            slots.put(key, slot);
        }
        slot.load(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, final String key, ViewGroup extraView) {
        if (!AdManager.isReady()) {
            LogUtil.debugTag(TAG, "RequireRewardVideo: ");
        }

        // Without a ready ad nothing is shown and no listener is told.
        if (!IsAdLoaded(key)) {
            return;
        }

        TopOnSplashSlot slot = findSlot(key);
        if (slot != null) {
            slot.show();
        }
    }

    @Override
    public void CloseAD(String key) {
    }

    /**
     * Returns null for a key never passed to LoadAD.
     */
    public TopOnSplashSlot findSlot(String key) {
        if (slots.containsKey(key)) {
            return slots.get(key);
        }
        return null;
    }

    /**
     * State for one ad unit key. Every SDK callback for that key arrives through splashListener
     * below.
     */
    public class TopOnSplashSlot {
        String key;
        public boolean loaded = false;
        public boolean isShowing;
        boolean closed = false;
        boolean loading = false;


        ATSplashAd splashAd = null;

        private List<IAdListener> listeners;

        public TopOnSplashSlot(String key, IAdListener listener) {
            this.key = key;
            if (listeners == null) {
                listeners = new ArrayList<IAdListener>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        /**
         * Clears the flags so a following load() is accepted; the destroyed splashAd is dropped,
         * so load() builds a new one.
         */
        void reset() {
            if (splashAd != null) {
                splashAd.onDestory();
                splashAd = null;
            }

            isShowing = false;
            loaded = false;
            loading = false;
        }

        public void show() {
            if (isAdReady()) {
                // closed is cleared so that the dismiss for this showing is not treated as a
                // repeat.
                closed = false;
                isShowing = true;
                // The activity is started on the UI thread, and the key travels as the
                // "SplashAdUnitId" extra.
                AdManager.runOnUiThread(() -> {
                    Intent intent = new Intent(AdManager.getContext(), TopOnSplashActivity.class);
                    intent.putExtra("SplashAdUnitId", key);
                    safeStartActivity(AdManager.getContext(), intent);
                });
            }
        }

        boolean isAdReady() {
            boolean isReady = false;
            // Any exception from the SDK check counts as not ready, so callers only ever see
            // false.
            try {
                isReady = splashAd != null && splashAd.isAdReady();
            } catch (Exception e) {

            }
            return isReady;
        }

        public void load(String customDataJson) {
            LogUtil.debugTag(TAG, "Load() called with: key = [" + key + "], customDataJson = [" + customDataJson + "]");
            if (isAdReady() || loading) {
                return;
            }
            // The flags are set before posting to the UI thread, so a repeat call that arrives
            // before the post runs is already rejected.
            loading = true;
            loaded = false;
            AdManager.runOnUiThread(() -> {
                // A new ATSplashAd is only built after reset() has dropped the old one; otherwise
                // the same instance is asked to load again. It receives 5000 as its timeout
                // argument and the remote default config string.
                if (splashAd == null) {
                    splashAd = new ATSplashAd(AdManager.getContext(), key, splashListener, 5000, getTopOnConfig());
                }
                for (IAdListener listener : listeners) {
                    listener.OnAdGroupLoadStart(key);
                }
                splashAd.loadAd();
            });

        }

        ATSplashAdListener splashListener = new ATSplashAdListener() {

            @Override
            public void onAdLoadTimeout() {
                // Only logs. No flag changes and no listener calls happen here.
                LogUtil.debugTag(TopOnSplashManager.TAG, "onAdLoadTimeout() called with: adError = [" + "AdLoadTimout" + "]");
            }

            @Override
            public void onNoAdError(AdError adError) {
                LogUtil.debugTag(TAG, "onSplashADAdFailed() called with: adError = [" + adError + "]");
                LogUtil.showToast(AdManager.getContext(), String.format("onSplashADLoadFailure:%s, error:%s, platform[%s]:%s",
                        key, adError.getDesc(), adError.getPlatformCode(), adError.getPlatformMSG()));
                loading = false;
                // An error code of "1003" still clears loading but sends no OnAdFail.
                if (!adError.getCode().equals("1003"))
                    for (IAdListener listener : listeners) {
                        listener.OnAdFail(key, adError.getDesc());
                    }
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                LogUtil.debugTag(TAG, "onSplashADAdLoaded() called");
                loading = false;
                loaded = true;
                LogUtil.showToast(AdManager.getContext(), "onSplashADLoadSuccess:" + key);

                // splashAd is non-null here because load() built it before calling loadAd, so
                // checkAdStatus can supply the reported ad info.
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(key, AdReportMapper.toReportInfo(splashAd.checkAdStatus().getATTopAdInfo()));
                }
            }

            @Override
            public void onAdShow(ATAdInfo adInfo) {
                closed = false;
                ThirdAdReportInfo adReport = AdReportMapper.toReportInfo(adInfo);
                LogUtil.debugTag(TAG, "onSplashADAdPlayStart: " + adReport);
                LogUtil.showToast(AdManager.getContext(), "onSplashADStarted:" + key + "\nAdInfo:" + adReport);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(key, adReport);
                }

                // If the splash activity exists, its timeout is cancelled once the ad actually
                // shows.
                if (TopOnSplashActivity.getInstance() != null) {
                    TopOnSplashActivity.getInstance().cancelTimeout();
                }

            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                LogUtil.showToast(AdManager.getContext(), "onSplashADClicked:" + key);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(key, AdReportMapper.toReportInfo(adInfo));
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                // Guards against a repeated dismiss callback, which would otherwise reset the slot
                // and notify the listeners twice.
                if (closed) {
                    LogUtil.showToast(AdManager.getContext(), "onSplashADClosed:" + key + " is Already Closed!");
                    return;
                }
                closed = true;
                LogUtil.showToast(AdManager.getContext(), "onSplashADClosed:" + key + " isRewarded:" + true);
                if (TopOnSplashActivity.getInstance() != null) {
                    TopOnSplashActivity.getInstance().finish();
                }
                //释放资源
                reset();
                // Listeners are told after reset(), so a LoadAD issued from OnAdClose finds the
                // flags cleared and a new ad is built. The third argument is always true.
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(key, AdReportMapper.toReportInfo(adInfo), true);
                }
            }
        };

        private String getTopOnConfig() {
            // Falls back to an empty string when the remote config has no SplashInfo.
            DefaultSplash splash = RemoteConfigHolder.getConfig().SplashInfo;
            if (splash != null) {
                return splash.TopOnConfig;
            }
            return "";
        }

        // startActivity wrapped with SafeDK call logging
        public static void safeStartActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            // A null intent is ignored. The SafeDK log line is still written before this check.
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }

    }
}
