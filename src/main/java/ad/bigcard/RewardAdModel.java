/*
 * Keeps one rewarded-ad slot per ad key in a shared map, creating the slot on the first LoadAD for
 * that key and reusing it after that. LoadAD first checks that MaxSdk is initialised, then starts
 * a load only when the key is neither ready nor already loading. A load parses the custom-data
 * JSON, stores the resulting custom data under a fresh request id, and asks MAX for an ad. ShowAD
 * shows only a ready ad, passing that request's custom data. The MAX callbacks update the slot's
 * flags and forward each event to the slot's listeners, with a report built from the ad and the
 * stored custom data.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.manager.AdManager;
import app.util.CommonUtil;
import app.util.LogUtil;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

/**
 * MAX rewarded ads, one slot per ad key; the twin of MaxInterstitialAdModel.
 */
public class RewardAdModel implements iAdModel {
    /**
     * Created eagerly, and getInstance returns this one object, so every caller shares the same
     * slots and custom data.
     */
    private static final RewardAdModel instance = new RewardAdModel();
    private Map<String, RewardSlot> slots = new HashMap<>();

    /**
     * Custom data keyed by the request id made at each load. It is read back when the ad is shown
     * and when each callback builds its report.
     */
    private Map<String, String> customData = new HashMap<>();

    @Override
    public boolean IsADLoading(String key) {
        RewardSlot slot = getSlot(key);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String key) {
        // Without an initialised SDK no key counts as loaded, even if a slot's ad would report
        // ready.
        if (!MaxSdk.isInitialized()) return false;
        RewardSlot slot = getSlot(key);
        return slot != null && slot.isReady();
    }

    @Override
    public boolean IsAdShowing(String key) {
        RewardSlot slot = getSlot(key);
        return slot != null && slot.showing;
    }

    @Override
    public void LoadAD(String adKey, String customDataJson, ViewGroup container, IAdListener adListener) {
        // The failure is reported at once with "Max Not Inited". No slot is created, so
        // IsADLoading stays false for this key.
        if (!MaxSdk.isInitialized()) {
            LogUtil.debugTag("MaxRewardAD", "RequireRewardVideo: ");
            if (adListener != null) adListener.OnAdFail(adKey, "Max Not Inited");
            return;
        }

        // A key that is ready or in flight is not reloaded, and the call is ignored without any
        // callback. The listener is kept only when the slot is first created, so a later LoadAD
        // with another listener for the same key does not add it.
        if (!IsAdLoaded(adKey) && !IsADLoading(adKey)) {
            RewardSlot slot = getSlot(adKey);
            if (slot == null) {
                slot = new RewardSlot(adKey, adListener);
                slots.put(adKey, slot);
            }

            slot.load(customDataJson);
        }
    }

    @Override
    public void ShowAD(Activity activity, String adKey, ViewGroup container) {
        // An unloaded key makes the call a no-op, with no callback.
        if (!IsAdLoaded(adKey)) {
            return;
        }
        RewardSlot slot = getSlot(adKey);
        if (slot != null) {
            slot.show(activity);
        }
    }

    @Override
    public void CloseAD(String adKey) {

    }

    /**
     * Returns null for a key that has never been passed to LoadAD.
     */
    public RewardSlot getSlot(String key) {
        return slots.get(key);
    }

    public static RewardAdModel getInstance() {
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
     * Load and show state for one MAX rewarded ad unit, plus the listeners that hear its events.
     */
    public class RewardSlot {
        public MaxRewardedAd rewardedAd;
        public String adKey;
        /**
         * Regenerated at every load. Show and every callback look up this load's custom data by
         * it.
         */
        private String requestId;
        /**
         * Set on the first onAdHidden of a show, so that a repeated hidden callback is ignored.
         */
        public boolean closed = false;
        public boolean loading = false;
        public boolean loaded = false;
        public boolean showing;
        /**
         * Rebuilt at each load from the JSON's customData with the ad key appended. For example,
         * "cd-" with the key "max_reward" gives "cd-max_reward".
         */
        public String customData;
        // Set by the reward callback of the current show and passed on with OnAdClose.
        private boolean rewarded;

        private List<IAdListener> listeners = new ArrayList<>();

        /**
         * The listener may be null and is then skipped. AdManager's context is cast to Activity,
         * so AdManager must be inited with an Activity first. adListener is already set here,
         * because field initialisers run before the constructor body.
         */
        public RewardSlot(String adKey, final IAdListener listener) {
            this.adKey = adKey;
            if (listener != null) listeners.add(listener);
            rewardedAd = MaxRewardedAd.getInstance(adKey, MaxSdk.sdk, (Activity) AdManager.getContext());
            rewardedAd.setListener(adListener);
        }

        public void load(String customDataJson) {
            LogUtil.debugTag("MaxRewardAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            // Repeats the caller's guard, so that a direct call cannot start a second load while
            // one is ready or in flight.
            if (isReady() || loading) return;

            loading = true;
            loaded = false;
            try {
                // If the JSON is null or malformed, the exception is only printed and customData
                // keeps its value from the previous load (null on the first load). That value is
                // still stored for this request.
                JSONObject jsonData = new JSONObject(customDataJson);
                // userId is only logged; nothing else reads it.
                String userId = jsonData.has("userId") ? jsonData.getString("userId") : "";
                customData = jsonData.has("customData") ? jsonData.getString("customData") : "";
                customData = customData + adKey;
                LogUtil.debugTag("MaxRewardAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Listeners hear that the load started before MAX is asked, so OnAdGroupLoadStart
            // always comes before OnAdLoad or OnAdFail.
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adKey);
            }
            // A new key per load. Custom data stored for earlier requests stays in the map.
            requestId = CommonUtil.generateKey();
            RewardAdModel.this.setCustomData(requestId, customData);
            rewardedAd.loadAd();
        }

        public boolean isReady() {
            try {
                // Any exception from the SDK counts as not ready. IsAdLoaded, load and show all
                // depend on this method.
                return rewardedAd != null && rewardedAd.isReady();
            } catch (Exception e) {
                return false;
            }
        }

        public void show(Activity activity) {
            // A show on an ad that is not ready does nothing. showing is set before showAd, so
            // IsAdShowing is already true while the ad is on screen.
            if (isReady()) {
                showing = true;
                rewardedAd.showAd(adKey, getCustomData(requestId));
            }
        }

        public void reset() {
            // Leaves closed and rewarded alone; onAdDisplayed clears both at the start of the next
            // show.
            this.loaded = false;
            this.loading = false;
            this.showing = false;
        }

        /**
         * One listener per slot, so every event it forwards carries this slot's adKey and
         * requestId.
         */
        private MaxRewardedAdListener adListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // loaded is only bookkeeping. IsAdLoaded asks the SDK through isReady instead.
                loading = false;
                loaded = true;
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoLoadSuccess:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoLoadFailure:" + adKey + ", error:" + maxError.getMessage());
                // Clearing loading lets the next LoadAD retry this key. loaded is left as it was.
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, "adKey:" + adKey + " error:" + maxError.toString());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Resets the per-show flags, so that onAdHidden reports the reward of this show
                // only.
                closed = false;
                rewarded = false;
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoStarted:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)));
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Reward comes before hidden, so the rewarded value passed with OnAdClose is true.
                rewarded = true;
                LogUtil.showToast(AdManager.getContext(), "onReward:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnReward(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)));
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Only the first hidden callback of a show reaches the listeners.
                if (closed) {
                    LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClosed:" + adKey + " is Already Closed!");
                    return;
                }
                closed = true;
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClosed:" + adKey + " isRewarded:" + rewarded);
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)), rewarded);
                }
                // Runs after the listeners, so a listener asking IsAdShowing during OnAdClose
                // still sees true.
                reset();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                // Marking the show closed makes a later onAdHidden for it be ignored. loaded is
                // not cleared here.
                closed = true;
                loading = false;
                showing = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, maxError.getMessage());
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClicked:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adKey, MaxAdReportFactory.createReport(ad, getCustomData(requestId)));
                }
            }
        };
    }
}
