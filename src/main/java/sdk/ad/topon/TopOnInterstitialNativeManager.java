/*
 * Shows TopOn native ads as full-screen interstitials, keeping one Slot per ad unit id in a map
 * owned by a single shared instance. LoadAD creates or reuses the Slot on the UI thread and makes
 * a request. The Slot's network listener stores the returned NativeAd and reports load or failure
 * to its listeners. ShowAD then opens TopOnInterstitialNativeActivity, which is told the unit id.
 * An impression starts that activity's countdown, and a close from the ad's close button or from
 * CloseAD finishes the activity, destroys the ad and notifies listeners, so each shown ad needs a
 * fresh load before the next show.
 */
package sdk.ad.topon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.ScreenUtils;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.interstitial.AdReportMapper;

import app.util.LogUtil;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

import app.ad.manager.AdManager;

public class TopOnInterstitialNativeManager implements iAdModel {
    public static final String TAG = "rr0000O000000o";

    /**
     * Created eagerly, so every caller of getInstance shares the same slots map.
     */
    private static final TopOnInterstitialNativeManager INSTANCE = new TopOnInterstitialNativeManager();

    public static TopOnInterstitialNativeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Per-unit state: loading runs from load() until a load or fail callback, showing and closed
     * guard the close path, and adInfo keeps the last impression or click info for use when a
     * close arrives without info.
     */
    public class Slot {
        public ATNative adLoader;
        public NativeAd nativeAd;
        public String adUnitId;

        boolean loading = false;
        boolean loaded = false;
        private boolean showing;
        private boolean closed;
        private ATAdInfo adInfo;

        private List<IAdListener> listeners;

        /**
         * Null and duplicate listeners are skipped, and listeners are only taken here, so a slot
         * keeps the listener given when it was first created. The loader is built at once so
         * load() can be called straight away.
         */
        public Slot(String adUnitId, IAdListener listener) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            this.adUnitId = adUnitId;
            createLoader();
        }

        /**
         * Destroys the held ad, so isAdLoaded turns false and show() does nothing until the next
         * successful load. Setting closed to true makes any late onClose return early.
         */
        private void resetState() {
            loading = false;
            closed = true;
            showing = false;
            if (nativeAd != null) {
                nativeAd.destory();
                nativeAd = null;
            }
        }

        /**
         * The screen size goes to the loader as a local extra under key_width and key_height
         * before the request. OnAdGroupLoadStart fires before the request, and the outcome arrives
         * later through networkListener.
         */
        public void load() {
            LogUtil.error(AdManager.getContext(), "onInterstitialNativeCallLoad:" + adUnitId);
            loaded = false;
            loading = true;
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adUnitId);
            }
            int width = ScreenUtils.getScreenWidth();
            int height = ScreenUtils.getScreenHeight();
            Map<String, Object> map = new HashMap<>();
            map.put("key_width", width);
            map.put("key_height", height);
            adLoader.setLocalExtra(map);
            adLoader.makeAdRequest();
        }

        /**
         * Listeners are attached just before showing so that impression, click and close callbacks
         * reach this slot. The activity gets the unit id through the InterNativeAdUnitId extra.
         * Clearing closed lets the first close after this show go through.
         */
        public void show() {
            if (null != nativeAd) {
                nativeAd.setNativeEventListener(eventListener);
                nativeAd.setDislikeCallbackListener(dislikeListener);
                // Only self-rendered ads are shown through the full-screen activity
                if (!nativeAd.isNativeExpress()) {
                    closed = false;
                    showing = true;
                    AdManager.runOnUiThread(() -> {
                        Intent intent = new Intent(AdManager.getContext(), TopOnInterstitialNativeActivity.class);
                        intent.putExtra("InterNativeAdUnitId", adUnitId);
                        startActivityLogged(AdManager.getContext(), intent);
                    });
                }
            }
        }

        public boolean isAdLoaded() {
            return nativeAd != null;
        }

        public boolean isShowing() {
            return showing;
        }

        /**
         * Both the close button and CloseAD lead here, and only the first call after a show
         * notifies listeners. When info is null, as from close(), the info recorded at impression
         * or click is used instead, and listeners get null report info if neither exists.
         */
        private void onClose(ATAdInfo info) {
            if (closed) {
                LogUtil.error(AdManager.getContext(), "onInterstitialNativeADClosed:" + adUnitId + " is Already Closed!");
                return;
            }
            closed = true;
            showing = false;
            if (null == info) {
                info = adInfo;
            }
            LogUtil.error(AdManager.getContext(), "onInterstitialNativeClose:" + adUnitId);
            // Finishes the full-screen activity if it is still open, so the screen goes away
            // together with the ad.
            if (null != TopOnInterstitialNativeActivity.getInstance()) {
                TopOnInterstitialNativeActivity.getInstance().finish();
            }
            resetState();
            for (IAdListener listener : listeners) {
                listener.OnAdClose(adUnitId, (info == null) ? null : AdReportMapper.toReportInfo(info), false);
            }
        }

        public void createLoader() {
            adLoader = new ATNative(AdManager.getContext(), adUnitId, networkListener);
        }

        public void close() {
            onClose(null);
        }

        /**
         * Receives the outcome of makeAdRequest from load().
         */
        private final ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                LogUtil.error(AdManager.getContext(), "onInterstitialNativeLoaded:" + adUnitId);
                // A load callback that still yields no ad is reported through the failure path
                // instead of OnAdLoad.
                nativeAd = adLoader.getNativeAd();
                loading = false;
                if (null == nativeAd) {
                    notifyFailed("NativeAd is null");
                } else {
                    loaded = true;

                    for (IAdListener listener : listeners) {
                        if (null != listener) {
                            listener.OnAdLoad(adUnitId, AdReportMapper.toReportInfo(nativeAd.getAdInfo()));
                        }
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                notifyFailed(adError.getDesc());
            }

            // Sends OnAdFail to the listeners before resetState, which also destroys any ad still
            // held.
            private void notifyFailed(String message) {
                LogUtil.error(AdManager.getContext(), "onInterstitialNativeFailed:" + adUnitId + ",msg:" + message);
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adUnitId, message);
                }
                resetState();
            }
        };

        private final ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                onClose(atAdInfo);
            }
        };

        private final ATNativeEventListener eventListener = new ATNativeEventListener() {

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                LogUtil.debug("onAdVideoProgress:" + i);
            }

            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // Kept so that a later close without info can still report this ad.
                adInfo = atAdInfo;
                if (null != TopOnInterstitialNativeActivity.getInstance()) {
                    TopOnInterstitialNativeActivity.getInstance().startCountdown();
                }
                LogUtil.error(AdManager.getContext(), "onInterstitialNativeShow:" + adUnitId);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adUnitId, AdReportMapper.toReportInfo(atAdInfo));
                }
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                LogUtil.debug("onAdVideoEnd");
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // Also stored so that a close without info can report it.
                adInfo = atAdInfo;
                LogUtil.error(AdManager.getContext(), "onInterstitialNativeClicked:" + adUnitId);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adUnitId, AdReportMapper.toReportInfo(adInfo));
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                LogUtil.debug("onAdVideoStart");
            }
        };
    }

    /**
     * Keyed by ad unit id. Entries are never removed here, so a slot is reused across loads with
     * its loader and listeners.
     */
    private Map<String, Slot> slots = new HashMap<>();

    /**
     * Returns null for a unit id that has never been loaded.
     */
    public Slot getSlot(String adUnitId) {
        if (slots.containsKey(adUnitId)) {
            return slots.get(adUnitId);
        } else {
            return null;
        }
    }

    @Override
    public void CloseAD(String adUnitId) {
        // Posted to the UI thread, and it only acts on a slot that is showing, so calling it for
        // an idle or unknown unit does nothing.
        AdManager.runOnUiThread(() -> {
            Slot slot = getSlot(adUnitId);
            if (slot != null && slot.isShowing()) {
                slot.close();
            }
        });
    }

    @Override
    public boolean IsADLoading(String adUnitId) {
        Slot slot = getSlot(adUnitId);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String adUnitId) {
        Slot slot = getSlot(adUnitId);
        return slot != null && slot.isAdLoaded();
    }

    @Override
    public boolean IsAdShowing(String adUnitId) {
        Slot slot = getSlot(adUnitId);
        return slot != null && slot.isShowing();
    }

    @Override
    public void LoadAD(String adUnitId, String customDataJson, ViewGroup adContainerView, IAdListener listener) {
        // Readiness is only logged, and loading goes on either way.
        if (!AdManager.isReady()) {
            LogUtil.debugTag(TAG, "RequireInterstitial: ");
        }
        // Nothing happens if the unit already holds an ad or a request is pending. The listener
        // argument only counts when the slot is first created.
        if (!IsAdLoaded(adUnitId) && !IsADLoading(adUnitId)) {
            AdManager.runOnUiThread(() -> {
                Slot slot = getSlot(adUnitId);
                if (slot == null) {
                    slot = new Slot(adUnitId, listener);
                    slots.put(adUnitId, slot);
                }
                slot.load();
            });
        }
    }

    @Override
    public void ShowAD(Activity activity, String adUnitId, ViewGroup adContainerView) {
        if (!AdManager.isReady()) {
            LogUtil.debugTag(TAG, "RequireInterstitial: ");
        }
        // Returns early unless an ad is held. Otherwise the show is posted to the UI thread and is
        // skipped if the slot is already showing.
        if (!IsAdLoaded(adUnitId)) {
            return;
        }
        AdManager.runOnUiThread(() -> {
            Slot slot = getSlot(adUnitId);
            if (slot != null && !slot.isShowing()) {
                slot.show();
            }
        });
    }

    // Logs the call before starting the activity; a null intent is ignored
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // Returns without starting anything when there is no intent.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
