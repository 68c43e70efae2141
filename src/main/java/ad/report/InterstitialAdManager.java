/*
 * Drives interstitial ads through the IronSource SDK, keeping one InterstitialSlot per
 * caller-supplied key inside a single shared instance. LoadAD creates a slot on first use and
 * calls its load. That load parses the JSON custom data, stores the combined string under a
 * freshly generated key, registers the slot's listener with IronSource and requests an
 * interstitial. ShowAD proceeds only when IronSource reports an interstitial ready. The slot's
 * listener callbacks then update the loading, loaded, showing and closed flags and forward each
 * event, with report info built by AdReportHelper, to the listeners held by that slot.
 */
package ad.report;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.manager.AdManager;
import app.util.CommonUtil;
import app.util.LogUtil;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

public class InterstitialAdManager implements iAdModel {
    private static final InterstitialAdManager instance = new InterstitialAdManager();
    /**
     * Keyed by the ad key passed to LoadAD; entries are added on first load and never removed
     * here.
     */
    private Map<String, InterstitialSlot> slots = new HashMap<>();
    /**
     * Maps each generated customDataKey to the custom string built in load; each load call adds
     * one entry and nothing removes them.
     */
    private Map<String, String> customDataMap = new HashMap<>();

    /**
     * Per-key state for one interstitial placement, reading and writing its flags from both the
     * caller side (load, show) and the IronSource callbacks in levelPlayListener.
     */
    public class InterstitialSlot {
        public String adKey;
        public boolean closed = false;
        public boolean loading = false;
        public boolean loaded = false;
        public boolean showing;
        public String customData;
        private String customDataKey;
        private List<IAdListener> listeners;

        /**
         * The listener list is always null at this point, so it ends up holding only this
         * constructor's listener; later LoadAD calls for the same key do not add their listeners.
         */
        public InterstitialSlot(String key, IAdListener listener) {
            this.adKey = key;
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        /**
         * Returns early when an interstitial is already ready or this slot is loading. If the JSON
         * fails to parse, the exception is only printed and loading continues with customData left
         * at its previous value, or null on the first call.
         */
        public void load(String customDataJson) {
            LogUtil.debugTag("MaxInterstitialAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            if (isReady() || loading) {
                return;
            }
            loading = true;
            loaded = false;
            try {
                LogUtil.debugTag("MaxInterstitialAD", "Load: customDataJson:" + customDataJson);
                JSONObject jsonObject = new JSONObject(customDataJson);
                String userId = "";
                if (jsonObject.has("userId")) {
                    userId = jsonObject.getString("userId");
                }
                String customDataDirty = "";
                if (jsonObject.has("customData")) {
                    customDataDirty = jsonObject.getString("customData");
                }
                // The slot's key is appended to the caller's string, for example customData "abc"
                // with adKey "inter1" gives "abcinter1"; userId is read but only logged.
                customData = customDataDirty + adKey;
                LogUtil.debugTag("MaxInterstitialAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adKey);
            }
            // A new key is generated on every load, so getCustomData later returns the value of
            // the most recent load for this slot.
            customDataKey = CommonUtil.generateKey();
            saveCustomData(customDataKey, customData);
            // IronSource holds a single interstitial listener, so setting this slot's listener
            // routes the load callbacks to this slot.
            IronSource.setLevelPlayInterstitialListener(levelPlayListener);
            IronSource.loadInterstitial();
        }

        /**
         * Readiness comes from the SDK as a whole, not from this slot, so any slot reports ready
         * once any interstitial is loaded; an SDK exception is treated as not ready.
         */
        public boolean isReady() {
            try {
                return IronSource.isInterstitialReady();
            } catch (Exception e) {
                return false;
            }
        }

        public void show(Activity activity) {
            if (isReady()) {
                showing = true;
                // The listener is set again before showing so that show callbacks reach this slot
                // even if another slot registered its listener after this one loaded.
                IronSource.setLevelPlayInterstitialListener(levelPlayListener);
                IronSource.setDynamicUserId(getCustomData(customDataKey));
                IronSource.showInterstitial();
            }
        }

        /**
         * Clears the load and show flags so the next LoadAD can start a fresh request; closed is
         * left as it is.
         */
        public void reset() {
            loaded = false;
            loading = false;
            showing = false;
        }

        private LevelPlayInterstitialListener levelPlayListener = new LevelPlayInterstitialListener() {
            /**
             * Invoked once the ad is successfully loaded.
             *
             * @param adInfo - the Object containing metaData values associated with the specific load option.
             */
            @Override
            public void onAdReady(AdInfo adInfo) {
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdLoaded() called");
                // Clearing loading here lets IsADLoading report false once the ad is available.
                loading = false;
                loaded = true;
                LogUtil.showToast(AdManager.getContext(), "onInterstitialLoadSuccess:" + adKey);
                if (adInfo != null) {
                    LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdLoaded: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                }
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Interstitial, getCustomData(customDataKey)));
                }
            }

            /**
             * Invoked when the ad fails to load.
             *
             * @param error - ironSourceError object that indicates the error code and the error description.
             */
            @Override
            public void onAdLoadFailed(IronSourceError error) {
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdFailed() called with: adError = [" + error + "]");
                LogUtil.showToast(AdManager.getContext(), String.format("onInterstitialLoadFailure:%s, error:%s", adKey, error.getErrorMessage()));
                // Only loading is cleared and loaded stays false, so a later LoadAD for this key
                // can start another request.
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, "adKey:" + adKey + " error:" + error.toString());
                }
            }

            /**
             * Invoked when an ad fails to show.
             *
             * @param error  - ironSourceError object that indicates the error code and the
             *               error description.
             * @param adInfo - the Object containing metaData values associated with the specific show option.
             */
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                // Setting closed makes a later onAdClosed for the same show return early. reset is
                // not called here, so loaded keeps its value.
                closed = true;
                loading = false;
                showing = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, error.getErrorMessage());
                }
                LogUtil.showToast(AdManager.getContext(), "onInterstitialPlaybackError:" + adKey + ",error:" + error.getErrorMessage());
            }

            /**
             * Invoked when the interstitial ad opened.
             *
             * @param adInfo - the Object containing metaData values associated with the specific show option.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
            }

            /**
             * Invoked right before the Interstitial screen is about to open.
             *
             * @param adInfo - the Object containing metaData values associated with the specific show option.
             */
            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                // Re-arms the close guard for this show so the following onAdClosed is delivered
                // once.
                closed = false;
                ThirdAdReportInfo reportInfo = AdReportHelper.createReportInfo(adInfo, TpAdType.Interstitial, getCustomData(customDataKey));
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: " + reportInfo);
                LogUtil.showToast(AdManager.getContext(), "onInterstitialStarted:" + adKey + "\nAdInfo:" + reportInfo);
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adKey, reportInfo);
                }
            }

            /**
             * Invoked when the ad is closed and the user is about to return to the application.
             *
             * @param adInfo - the Object containing metaData values associated with the specific show option.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                // The first close callback after a successful show notifies the listeners and sets
                // closed; any repeat is ignored with a toast, as is a close that follows
                // onAdShowFailed.
                if (closed) {
                    LogUtil.showToast(AdManager.getContext(), "onInterstitialClosed:" + adKey + " is Already Closed!");
                    return;
                }
                closed = true;
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdClosed: [" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onInterstitialClosed:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Interstitial, getCustomData(customDataKey)), true);
                }
                // Runs after the listeners are notified, so they still see showing as true while
                // handling OnAdClose.
                reset();
            }

            /**
             * Invoked when the ad is clicked.
             *
             * @param adInfo - the Object containing metaData values associated with the specific show option.
             */
            @Override
            public void onAdClicked(AdInfo adInfo) {
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdPlayClicked:[" + adInfo.getAdNetwork() + "] Price:" + adInfo.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onInterstitialClicked:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Interstitial, getCustomData(customDataKey)));
                }
            }
        };
    }

    @Override
    public boolean IsADLoading(String key) {
        InterstitialSlot slot = getSlot(key);
        // An unknown key counts as not loading.
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String key) {
        InterstitialSlot slot = getSlot(key);
        // Delegates to the SDK-wide readiness check, so the result is true for every existing slot
        // once any interstitial is ready, and false for keys that never loaded.
        return slot != null && slot.isReady();
    }

    @Override
    public boolean IsAdShowing(String key) {
        InterstitialSlot slot = getSlot(key);
        return slot != null && slot.showing;
    }

    /**
     * The AdManager readiness check only logs and does not stop the load. The listener argument is
     * used only when the slot is first created for this key.
     */
    @Override
    public void LoadAD(String key, String customDataJson, ViewGroup layout, IAdListener listener) {
        if (!AdManager.isReady()) {
            LogUtil.debugTag("MaxInterstitialAD", "RequireRewardVideo: ");
        }
        if (IsAdLoaded(key) || IsADLoading(key)) {
            return;
        }
        InterstitialSlot slot = getSlot(key);
        if (slot == null) {
            slot = new InterstitialSlot(key, listener);
            slots.put(key, slot);
        }
        slot.load(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String key, ViewGroup layout) {
        if (!AdManager.isReady()) {
            LogUtil.debugTag("MaxInterstitialAD", "RequireRewardVideo: ");
        }
        // Nothing is shown unless the slot exists and IronSource reports an interstitial ready;
        // the activity is passed on to the slot, which does not use it.
        if (!IsAdLoaded(key)) {
            return;
        }
        InterstitialSlot slot = getSlot(key);
        if (slot != null) {
            slot.show(activity);
        }
    }

    /**
     * Returns null for keys that LoadAD has never seen.
     */
    public InterstitialSlot getSlot(String key) {
        if (slots.containsKey(key)) {
            return slots.get(key);
        }
        return null;
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * 存储自定义数据
     */
    private void saveCustomData(String key, String customData) {
        // Every save also shows a toast with the key and the data.
        LogUtil.showToast(AdManager.getContext(), "SetCustomData:" + key + "\n" + "customData:" + customData);
        customDataMap.put(key, customData);
    }

    /**
     * 获取自定义数据
     */
    private String getCustomData(String key) {
        // Returns null if the key is absent, for example when the slot has never loaded and
        // customDataKey is still null.
        return customDataMap.get(key);
    }

    @Override
    public void CloseAD(String key) {

    }
}
