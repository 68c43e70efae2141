/*
 * Wraps AppLovin MAX interstitials behind the iAdModel interface, keeping one InterstitialSlot per
 * ad unit key in a map on a single shared instance. LoadAD creates a slot on first use and starts
 * a load, and ShowAD displays it once the SDK reports it ready. Each slot owns a MaxInterstitialAd
 * whose callbacks update the slot's loading, loaded, showing and closed flags and pass every event
 * on to the slot's IAdListener list. Custom data parsed at load time is stored in the outer map
 * under a fresh request id, then read back when showing and when building ad reports.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CommonUtil;
import app.util.LogUtil;
import app.ad.manager.AdManager;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

public class MaxInterstitialAdModel implements iAdModel {
    private static final MaxInterstitialAdModel instance = new MaxInterstitialAdModel();
    /**
     * Keyed by ad unit key; entries are added by LoadAD and never removed.
     */
    private Map<String, InterstitialSlot> slots = new HashMap<>();

    /**
     * Maps each load's request id to the custom data string built for that load.
     */
    private Map<String, String> customData = new HashMap<>();

    @Override
    public boolean IsADLoading(String key) {
        InterstitialSlot slot = getSlot(key);
        return slot != null ? slot.loading : false;
    }

    @Override
    public boolean IsAdLoaded(String key) {
        boolean result = false;
        if (!MaxSdk.isInitialized()) return false;
        InterstitialSlot slot = getSlot(key);
        if (slot != null) {
            result = slot.isReady();
        }
        return result;
    }

    @Override
    public boolean IsAdShowing(String key) {
        InterstitialSlot slot = getSlot(key);
        return slot != null ? slot.showing : false;
    }

    @Override
    public void LoadAD(String adKey, String customDataJson, ViewGroup container, IAdListener adListener) {
        if (!MaxSdk.isInitialized()) {
            LogUtil.debugTag("MaxInterstitialAD", "RequireInterstitial: ");
            if (adListener != null) adListener.OnAdFail(adKey, "Max Not Inited");
            return;
        }

        if (!IsAdLoaded(adKey) && !IsADLoading(adKey)) {
            InterstitialSlot slot = getSlot(adKey);
            if (slot == null) {
                slot = new InterstitialSlot(adKey, adListener);
                slots.put(adKey, slot);
            }

            slot.load(customDataJson);
        }
    }

    @Override
    public void ShowAD(Activity activity, String adKey, ViewGroup container) {
        if (!MaxSdk.isInitialized()) {
            LogUtil.debugTag("MaxInterstitialAD", "RequireRewardVideo: ");
        }
        if (!IsAdLoaded(adKey)) {
            return;
        }
        InterstitialSlot slot = getSlot(adKey);
        if (slot != null) {
            slot.show(activity);
        }
    }

    @Override
    public void CloseAD(String adKey) {

    }

    /**
     * Returns null for a key that LoadAD has not yet seen.
     */
    public InterstitialSlot getSlot(String key) {
        if (slots.containsKey(key)) return slots.get(key);
        return null;
    }

    public static MaxInterstitialAdModel getInstance() {
        return instance;
    }

    private void setCustomData(String requestId, String customData) {
        LogUtil.showToast(AdManager.getContext(), "SetCustomData:" + requestId + "\ncustomData:" + customData);
        this.customData.put(requestId, customData);
    }

    private String getCustomData(String requestId) {
        return customData.get(requestId);
    }

    /**
     * Per-key load and show state; the public flags are written both by the outer model and by the
     * MAX callbacks below.
     */
    public class InterstitialSlot {
        public MaxInterstitialAd interstitialAd;
        public String adKey;
        private String requestId;
        public boolean closed = false;
        public boolean loading = false;
        public boolean loaded = false;
        public boolean showing;
        public String customData;

        private List<IAdListener> listeners;


        /**
         * AdManager.getContext() must be an Activity here, or the cast throws. The adListener
         * field is already set when this runs, because Java runs field initializers before the
         * constructor body.
         */
        public InterstitialSlot(String adKey, final IAdListener listener) {
            this.adKey = adKey;
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);

            if (interstitialAd == null) {
                interstitialAd = new MaxInterstitialAd(adKey, MaxSdk.sdk, (Activity) AdManager.getContext());
                interstitialAd.setListener(adListener);
            }

        }

        /**
         * The JSON's customData value gets the ad key appended: customData "abc" with key "k1"
         * gives "abck1", and a missing field gives just "k1". If parsing throws, the field keeps
         * whatever the previous load left in it. Each call generates a new requestId, so only the
         * latest load's custom data is used by show and by the reports.
         */
        public void load(String customDataJson) {
            LogUtil.debugTag("MaxInterstitialAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            if (isReady() || loading) return;

            loading = true;
            loaded = false;
            try {
                LogUtil.debugTag("MaxInterstitialAD", "Load: customDataJson:" + customDataJson);
                JSONObject jsonData = new JSONObject(customDataJson);
                String userId = jsonData.has("userId") ? jsonData.getString("userId") : "";
                customData = jsonData.has("customData") ? jsonData.getString("customData") : "";
                customData = customData + adKey;
                LogUtil.debugTag("MaxInterstitialAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adKey);
            }
            requestId = CommonUtil.generateKey();
            MaxInterstitialAdModel.this.setCustomData(requestId, customData);
            interstitialAd.loadAd();
        }


        /**
         * Any exception from the SDK's readiness check is treated as not ready.
         */
        public boolean isReady() {
            boolean result = false;
            try {
                if (interstitialAd != null) {
                    result = interstitialAd.isReady();
                }
            } catch (Exception e) {
            }
            return result;
        }

        public void show(Activity activity) {
            if (isReady()) {
                showing = true;
                // The ad key is passed as the placement and the stored custom data for the current
                // request id as the custom data.
                interstitialAd.showAd(adKey, getInstance().getCustomData(requestId));
            }
        }

        public void reset() {
            this.loaded = false;
            this.loading = false;
            this.showing = false;
        }

        /**
         * Created together with the slot and attached in the constructor, so every callback refers
         * to this slot's key, listeners and requestId.
         */
        private MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdLoaded() called");
                loading = false;
                loaded = true;
                LogUtil.showToast(AdManager.getContext(), "onInterstitialLoadSuccess:" + adKey);
                if (ad != null) {
                    LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdLoaded: [" + ad.getNetworkName() + "]" + "Price:" + ad.getRevenue());
                }
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdFailed() called with: adError = [" + maxError + "]");
                LogUtil.showToast(AdManager.getContext(), String.format("onInterstitialLoadFailure:%s, error:%s, platform[%s]:%s", adKey, maxError.getMessage(), maxError.getMediatedNetworkErrorCode(), maxError.getMediatedNetworkErrorMessage()));
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, "adKey:" + adKey + " error:" + maxError.toString());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                closed = false;
                ThirdAdReportInfo reportInfo = MaxAdReportFactory.createReport(ad, getCustomData(requestId));
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: " + reportInfo);
                LogUtil.showToast(AdManager.getContext(), "onInterstitialStarted:" + adKey + "\nAdInfo:" + reportInfo);
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdPlayStart: " + "[" + ad.getNetworkName() + "]" + "Price:" + ad.getRevenue());
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adKey, reportInfo);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The closed flag makes each display produce at most one close: onAdDisplayed
                // clears it and the first hide sets it. A hide after a failed display is ignored,
                // because the failure handler sets closed too.
                if (closed) {
                    LogUtil.showToast(AdManager.getContext(), "onInterstitialClosed:" + adKey + " is Already Closed!");
                    return;
                }
                closed = true;
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdClosed: " + "[" + ad.getNetworkName() + "]" + "Price:" + ad.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onInterstitialClosed:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)), true);
                }
                // Clearing loaded, loading and showing lets the next LoadAD start a fresh load for
                // this key.
                reset();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                // Unlike onAdHidden, this does not call reset, so the loaded flag keeps its value.
                closed = true;
                loading = false;
                showing = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, maxError.getMessage());
                }
                LogUtil.showToast(AdManager.getContext(), "onInterstitialPlaybackError:" + adKey + ",error:" + maxError.getMessage());
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.debugTag("MaxInterstitialAD", "onInterstitialAdPlayClicked:" + "[" + ad.getNetworkName() + "]" + "Price:" + ad.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onInterstitialClicked:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)));
                }
            }
        };
    }
}
