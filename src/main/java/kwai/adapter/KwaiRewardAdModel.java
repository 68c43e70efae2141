/*
 * Manages Kwai rewarded ads per placement key through one shared instance, keeping one RewardSlot
 * per key in a map. LoadAD creates the slot on first use with the caller's listener. The slot
 * parses the custom data JSON, stores it under a fresh key and asks KwaiReward to load with the
 * slot's own SDK callback object. Those callbacks update the slot's loading, showing and closed
 * flags and forward each event to the slot's listeners with a report built by KwaiReportFactory.
 * Readiness comes from KwaiReward, and the query, load and show methods first require
 * KwaiSdkManager to be initialized.
 */
package kwai.adapter;

import android.app.Activity;
import android.view.ViewGroup;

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

import tp.ad.kwai.api.KwaiReward;
import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.KwaiAdInfo;

public class KwaiRewardAdModel implements iAdModel {

    /**
     * One slot per placement key; slots are created by LoadAD and never removed, so a key's slot
     * is reused across loads.
     */
    private Map<String, RewardSlot> slots = new HashMap<>();
    /**
     * Maps the per-load key generated in RewardSlot.load to that load's custom data; entries from
     * earlier loads are not removed.
     */
    private Map<String, String> customDataMap = new HashMap<>();

    public RewardSlot getSlot(String placement) {
        if (slots.containsKey(placement)) {
            return slots.get(placement);
        }
        return null;
    }

    @Override
    public boolean IsADLoading(String placement) {
        // All three state queries report false before the SDK finishes initializing, even if a
        // slot exists.
        if (!KwaiSdkManager.isInitialized()) return false;
        RewardSlot slot = getSlot(placement);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String placement) {
        if (!KwaiSdkManager.isInitialized()) return false;
        RewardSlot slot = getSlot(placement);
        return slot != null && slot.isReady();
    }

    @Override
    public boolean IsAdShowing(String placement) {
        if (!KwaiSdkManager.isInitialized()) return false;
        RewardSlot slot = getSlot(placement);
        return slot != null && slot.showing;
    }

    public static KwaiRewardAdModel getInstance() {
        return INSTANCE;
    }

    private static final KwaiRewardAdModel INSTANCE = new KwaiRewardAdModel();

    @Override
    public void LoadAD(String adKey, String customDataJson, ViewGroup viewGroup, IAdListener adListener) {
        if (!KwaiSdkManager.isInitialized()) {
            LogUtil.debugTag("KwaiRewardVideoAD", "RequireRewardVideo: ");
            if (adListener != null) {
                adListener.OnAdFail(adKey, "Kwai Not Inited");
            }
            return;
        }
        // A second load for a key that is already ready or in flight is dropped without notifying
        // the listener.
        if (IsAdLoaded(adKey) || IsADLoading(adKey)) {
            return;
        }
        RewardSlot slot = getSlot(adKey);
        if (slot == null){
            // The listener is captured only when the slot is first created; a later LoadAD for the
            // same key with a different listener does not add it.
            slot = new RewardSlot(adKey, adListener);
            slots.put(adKey, slot);
        }
        slot.load(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String adKey, ViewGroup viewGroup) {
        if (!KwaiSdkManager.isInitialized()) {
            LogUtil.debugTag("KwaiRewardVideoAD", "RequireRewardVideo: ");
            return;
        }
        // Showing relies on KwaiReward's readiness, so a call made before a load completes does
        // nothing.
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

    private void setCustomData(String key,String customData){
        // A debug toast shows the key and data before storing.
        LogUtil.showToast(AdManager.getContext(), "SetCustomData:" + key + "\ncustomData:" + customData);
        customDataMap.put(key, customData);
    }

    private String getCustomData(String key){
        return customDataMap.get(key);
    }

    public class RewardSlot {
        public String adKey;
        // key under which this load's custom data is stored for reporting
        private String customDataKey;
        public String customData;
        public boolean closed = false;
        public boolean loading = false;
        public boolean loaded = false;
        public boolean showing = false;

        private List<IAdListener> adListeners;

        /**
         * The slot starts with a single listener; the list lets every callback fan out to all
         * registered listeners.
         */
        public RewardSlot(String adKey, IAdListener adListener) {
            this.adKey = adKey;
            if (adListeners == null) {
                adListeners = new ArrayList<IAdListener>();
            }
            if (!adListeners.contains(adListener)) {
                adListeners.add(adListener);
            }
        }

        public void load(String customDataJson) {
            LogUtil.debugTag("KwaiRewardVideoAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            // The slot is also checked here so a direct call on the slot cannot start an
            // overlapping load.
            if (isReady() || loading) {
                return;
            }
            if (showing) {
                // This reaches the slot's own SDK callback object, not an IAdListener; its
                // OnAdLoadFailed clears loading and passes the error to every listener as
                // OnAdFail.
                ADError error = new ADError(9999, "Ad Is Showing");
                adListener.OnAdLoadFailed(adKey, error);
                return;
            }
            // Loading is set before the JSON parse so a parse failure still leaves the load in
            // flight.
            loading = true;
            loaded = false;
            String userId = "";
            try {
                LogUtil.debugTag("KwaiRewardVideoAD", "Load: customDataJson:" + customDataJson);
                JSONObject jsonObject = new JSONObject(customDataJson);
                if (jsonObject.has("userId")) {
                    userId = jsonObject.getString("userId");
                }
                customData = jsonObject.has("customData") ? jsonObject.getString("customData") : "";
                // The placement key is appended, so customData "abc" with key "rv1" becomes
                // "abcrv1", and a JSON without customData gives just "rv1". If the JSON fails to
                // parse, customData keeps its value from the previous load, or null on the first.
                customData = customData + adKey;
                LogUtil.debugTag("KwaiRewardVideoAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (IAdListener adListener : adListeners) {
                adListener.OnAdGroupLoadStart(adKey);
            }
            // A fresh key per load lets this load's callbacks look up the custom data stored for
            // it.
            customDataKey = CommonUtil.generateKey();
            KwaiRewardAdModel.this.setCustomData(customDataKey, customData);
            // Passing the slot's callback object routes every SDK event for this key back into
            // this slot.
            KwaiReward.getInstance().LoadAd(adKey, adListener);
        }

        /**
         * Readiness is asked of the SDK rather than read from the loaded flag; any exception from
         * the SDK counts as not ready.
         */
        public boolean isReady() {
            try {
                return KwaiReward.getInstance().IsReady(adKey);
            } catch (Exception e) {
                return false;
            }
        }

        public void show(Activity activity) {
            if (isReady()) {
                // Showing is set before the SDK call so IsAdShowing reports true and load refuses
                // with an error until the ad closes or fails.
                showing = true;
                KwaiReward.getInstance().ShowAd(adKey);
            }
        }

        /**
         * Called after a close so the slot can load again.
         */
        public void reset() {
            loaded = false;
            loading = false;
            showing = false;
        }

        private ADListener adListener = new ADListener() {
            // Shared across the callbacks of one show: cleared when the ad starts or fails, set by
            // the reward callback and read on close.
            boolean rewarded = false;

            @Override
            public void OnAdLoaded(String pid, KwaiAdInfo ad) {
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdLoaded() called");
                loading = false;
                loaded = true;
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoLoadSuccess:" + adKey);
                if (ad != null) {
                    LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdLoaded: [" + ad.getAdNetwork() + "]Price:" + ad.price);
                }
                for (IAdListener adListener : adListeners) {
                    adListener.OnAdLoad(adKey, KwaiReportFactory.create(ad,TpAdType.Reward,getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdLoadFailed(String pid, ADError adError) {
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdFailed() called with: adError = [" + adError + "]");
                LogUtil.showToast(AdManager.getContext(), String.format("onRewardedVideoLoadFailure:%s, error:%s", adKey, adError.desc));
                loading = false;
                for (IAdListener adListener : adListeners) {
                    adListener.OnAdFail(adKey, "adKey:" + adKey + " error:" + adError.toString());
                }
            }

            @Override
            public void OnAdShow(String pid, KwaiAdInfo ad) {
                // Re-arms the close handler for this show, so the first close after it is
                // processed.
                closed = false;
                ThirdAdReportInfo adInfo = KwaiReportFactory.create(ad,TpAdType.Reward,getCustomData(customDataKey));
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdPlayStart: " + adInfo);
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoStarted:" + adKey + "\nAdInfo:" + adInfo);
                rewarded = false;
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdPlayStart: [" + ad.getAdNetwork() + "]Price:" + ad.price);
                for (IAdListener adListener : adListeners) {
                    adListener.OnAdImpression(adKey, adInfo);
                }
            }

            @Override
            public void OnAdClick(String pid, KwaiAdInfo ad) {
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdPlayClicked:[" + ad.getAdNetwork() + "] Price:" + ad.price);
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClicked:" + adKey);
                for (IAdListener adListener : adListeners) {
                    adListener.OnAdClick(adKey, KwaiReportFactory.create(ad,TpAdType.Reward,getCustomData(customDataKey)));
                }
            }

            @Override
            public void OnAdShowFailed(String pid, KwaiAdInfo ad, ADError adError) {
                // Marking closed makes any close event that follows a failed show return early
                // without notifying listeners a second time.
                closed = true;
                rewarded = false;
                loading = false;
                showing = false;
                for (IAdListener adListener : adListeners) {
                    adListener.OnAdFail(adKey, adError.desc);
                }
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoPlaybackError:" + adKey + ",error:" + adError.desc);
            }

            @Override
            public void OnAdClose(String pid, KwaiAdInfo ad) {
                // Duplicate close events are ignored after the first one for the current show.
                if (closed) {
                    LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClosed:" + adKey + " is Already Closed!");
                    return;
                }
                closed = true;
                showing = false;
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoAdClosed: [" + ad.getAdNetwork() + "]Price:" + ad.price);
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClosed:" + adKey + " isRewarded:" + rewarded);
                for (IAdListener adListener : adListeners) {
                    // Listeners learn here whether OnAdReward fired during this show.
                    adListener.OnAdClose(adKey, KwaiReportFactory.create(ad,TpAdType.Reward,getCustomData(customDataKey)), rewarded);
                }
                // Clearing the flags allows the next LoadAD for this key to proceed.
                reset();
            }

            @Override
            public void OnAdReward(String key, KwaiAdInfo ad) {
                // Only recorded here; the close callback passes this flag on to the listeners.
                rewarded = true;
                LogUtil.debugTag("KwaiRewardVideoAD", "onRewardedVideoonReward: [" + ad.getAdNetwork() + "]Price:" + ad.price);
                LogUtil.showToast(AdManager.getContext(), "onReward:" + adKey + ",reward:" + true);
                for (IAdListener adListener : adListeners) {
                    adListener.OnReward(adKey, KwaiReportFactory.create(ad,TpAdType.Reward,getCustomData(customDataKey)));
                }
            }
        };
    }
}
