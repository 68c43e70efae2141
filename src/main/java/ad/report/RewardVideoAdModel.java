/*
 * Adapts the IronSource LevelPlay rewarded-video API to the iAdModel interface, keeping one
 * RewardSlot per ad key in a map on one shared instance. LoadAD creates a slot on first use and
 * asks it to load. The slot parses custom data from JSON, stores it under a generated key in the
 * outer map, registers its own manual listener with IronSource, and then either requests a video
 * or replays an AdInfo cached in AdSdkManager. SDK callbacks update the slot's flags and pass
 * report info, built from the stored custom data, to the slot's IAdListeners.
 */
package ad.report;

import android.app.Activity;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ThreadUtils;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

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

public class RewardVideoAdModel implements iAdModel {

    /**
     * Created eagerly and returned by getInstance, so every caller shares the same slot map and
     * custom-data map.
     */
    private static final RewardVideoAdModel instance = new RewardVideoAdModel();

    @Override
    public boolean IsADLoading(String adKey) {
        RewardSlot slot = getSlot(adKey);
        // loading is set by load and cleared by onAdReady, onAdLoadFailed, onAdShowFailed and
        // reset.
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String adKey) {
        RewardSlot slot = getSlot(adKey);
        // Availability comes from IronSource.isRewardedVideoAvailable, which takes no key, so
        // every existing slot gives the same answer.
        return slot != null && slot.isAvailable();
    }

    @Override
    public boolean IsAdShowing(String adKey) {
        RewardSlot slot = getSlot(adKey);
        return slot != null && slot.isShowing;
    }

    @Override
    public void LoadAD(String adKey, String customDataJson, ViewGroup container, IAdListener listener) {
        // When AdManager is not ready, only a debug line is written and the load still goes ahead.
        if (!AdManager.isReady()) {
            LogUtil.debug("ISRewardVideoAD", "RequireRewardVideo: ");
        }

        // A key that is already loaded or loading returns here without any listener callback.
        if (IsAdLoaded(adKey))
            return;

        if (IsADLoading(adKey))
            return;

        // The listener is recorded only when the slot is first created, so a later LoadAD for the
        // same key with another listener does not add it.
        RewardSlot slot = getSlot(adKey);
        if (slot == null) {
            slot = new RewardSlot(adKey, listener);
            slots.put(adKey, slot);
        }

        slot.load(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String adKey, ViewGroup container) {
        if (!AdManager.isReady()) {
            LogUtil.debug("ISRewardVideoAD", "RequireRewardVideo: ");
        }

        // When nothing is available, the call returns without notifying anyone.
        if (!IsAdLoaded(adKey))
            return;

        RewardSlot slot = getSlot(adKey);
        if (slot != null) {
            slot.show(activity);
        }
    }

    /**
     * Closing is handled only through the SDK's onAdClosed callback.
     */
    @Override
    public void CloseAD(String adKey) {
    }

    private Map<String, RewardSlot> slots = new HashMap<>();

    /**
     * Returns null for a key that LoadAD has not yet seen, so callers check for null.
     */
    public RewardSlot getSlot(String adKey) {
        if (slots.containsKey(adKey))
            return slots.get(adKey);

        return null;
    }

    public static RewardVideoAdModel getInstance() {
        return instance;
    }

    /**
     * Maps keys from CommonUtil.generateKey to custom-data strings, and each load adds an entry
     * under a new key.
     */
    private Map<String, String> customData = new HashMap<>();

    /**
     * The class is inner so that it can reach the enclosing instance's custom-data map through
     * setCustomData and getCustomData.
     */
    public class RewardSlot{

        /**
         * closed is set on show failure and on close, and cleared on open, so a second onAdClosed
         * for the same showing is ignored.
         */
        public boolean closed = false;
        public boolean loading = false;
        public boolean ready = false;

        public String adKey;
        public boolean isShowing;

        public String rewardCustomData;
        private List<IAdListener> listeners;
        private String customDataKey;

        public RewardSlot(String adKey, IAdListener listener) {
            this.adKey = adKey;
            // The field has no initializer, so the list is created here for each new slot.
            if (listeners == null) {
                listeners = new ArrayList<>();
            }

            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void load(String customDataJson) {
            LogUtil.debug("ISRewardVideoAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            // An already available AdInfo is reported as ready right away, after the same setup
            // as a request.
            AdInfo adInfo = AdSdkManager.rewardedAdInfo;
            // A cached AdInfo lets the load proceed even if a video is loaded or loading. Without
            // one, the load needs nothing available and no load in flight. For example, with
            // adInfo null and the SDK reporting available, nothing happens.
            if (adInfo != null || (!isAvailable() && !loading)) {
                // A load during playback reports code 9999 through the slot's own onAdLoadFailed,
                // which clears loading and sends OnAdFail.
                if (isShowing) {
                    IronSourceError error = new IronSourceError(9999, "Ad Is Showing");
                    listener.onAdLoadFailed(error);
                } else {
                    loading = true;
                    ready = false;

                    try {
                        LogUtil.debug("ISRewardVideoAD", "Load: customDataJson:" + customDataJson);
                        // If the JSON is invalid, the stack trace is printed and rewardCustomData
                        // keeps its earlier value.
                        JSONObject customDataJsonObj = new JSONObject(customDataJson);
                        String userId = customDataJsonObj.has("userId") ? customDataJsonObj.getString("userId") : "";
                        rewardCustomData = customDataJsonObj.has("customData") ? customDataJsonObj.getString("customData") : "";

                        // The key is appended: customData "abc" with adKey "k1" gives "abck1", and
                        // missing customData gives just "k1". userId is only logged.
                        rewardCustomData = rewardCustomData + adKey;
                        LogUtil.debug("ISRewardVideoAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + rewardCustomData + "]");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    for (IAdListener lsn : listeners) {
                        lsn.OnAdGroupLoadStart(adKey);
                    }

                    // A fresh key is made on each load, so show and later callbacks read the
                    // custom data from this slot's latest load.
                    customDataKey = CommonUtil.generateKey();
                    setCustomData(customDataKey, rewardCustomData);

                    // Setting this points the SDK's rewarded-video callbacks at this slot's
                    // listener.
                    IronSource.setLevelPlayRewardedVideoManualListener(listener);
                    if (adInfo != null) {
                        // No SDK request is made here; onAdReady marks the slot ready and sends
                        // OnAdLoad. The info is handed on once.
                        AdSdkManager.rewardedAdInfo = null;
                        listener.onAdReady(adInfo);
                    } else {
                        IronSource.loadRewardedVideo();
                    }
                }
            }
        }

        public boolean isAvailable() {

            boolean available = false;
            try {
                // Any exception from the SDK is treated as not available.
                available = IronSource.isRewardedVideoAvailable();
            }
            catch (Exception e) {
            }
            return available;
        }

        public void show(Activity activity) {
            if (isAvailable()) {
                // isShowing is set before playback starts, so load reports failure instead of
                // reloading while the video plays.
                isShowing = true;
                // The same stored custom-data string is used both as the dynamic user id and as
                // the custom_data server parameter.
                IronSource.setDynamicUserId(getCustomData(customDataKey));
                Map<String, String> rewardedVideoParameters = new HashMap<>();
                rewardedVideoParameters.put("custom_data", getCustomData(customDataKey));
                IronSource.setRewardedVideoServerParameters(rewardedVideoParameters);
                SupersonicConfig.getConfigObj().setRewardedVideoCustomParams(rewardedVideoParameters);
                IronSource.showRewardedVideo(adKey);
            }
        }

        /**
         * reset leaves closed unchanged, so it stays true until the next onAdOpened.
         */
        public void reset() {
            ready = false;
            loading = false;
            isShowing = false;
        }

        private LevelPlayRewardedVideoManualListener listener = new LevelPlayRewardedVideoManualListener() {
            // rewarded records any onAdRewarded between open and close and is passed to OnAdClose.
            // It is cleared on open and on show failure.
            boolean rewarded = false;

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdPlayClicked:" + "[" + adInfo.getAdNetwork() + "] Price:" + adInfo.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClicked:" + adKey);
                for (IAdListener lsn : listeners) {
                    lsn.OnAdClick(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)));
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // Setting closed here makes a later onAdClosed for this showing return early.
                closed = true;
                rewarded = false;
                loading = false;
                isShowing = false;

                for (IAdListener lsn : listeners) {
                    lsn.OnAdFail(adKey, ironSourceError.getErrorMessage());
                }

                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoPlaybackError:" + adKey + ",error:" + ironSourceError.getErrorMessage());
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                closed = false;
                ThirdAdReportInfo info = AdReportHelper.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey));

                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdPlayStart: " + info);
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoStarted:" + adKey + "\nAdInfo:" + info);

                rewarded = false;
                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdPlayStart: " + "[" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                // When the network name contains "ttVirtureAds", impressions, closes and rewards
                // are not sent to listeners, though the flags still update.
                if (!adInfo.getAdNetwork().contains("ttVirtureAds")) {
                    for (IAdListener lsn : listeners) {
                        lsn.OnAdImpression(adKey, info);
                    }
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // A duplicate close returns before reset, and listeners get no second OnAdClose.
                if (closed) {
                    LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClosed:" + adKey + " is Already Closed!");
                    return;
                }

                closed = true;
                isShowing = false;
                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdClosed: " + "[" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoClosed:" + adKey + " isRewarded:" + rewarded);

                if (!adInfo.getAdNetwork().contains("ttVirtureAds")) {
                    for (IAdListener lsn : listeners) {
                        lsn.OnAdClose(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)), rewarded);
                    }
                }
                // reset clears the flags after the listeners are told, leaving the slot ready for
                // the next load.
                reset();
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdFailed() called with: adError = [" + ironSourceError + "]");

                LogUtil.showToast(AdManager.getContext(), String.format("onRewardedVideoLoadFailure:%s, error:%s", adKey, ironSourceError.getErrorMessage()));

                loading = false;
                for (IAdListener lsn : listeners) {
                    lsn.OnAdFail(adKey, "adKey:" + adKey + " error:" + ironSourceError.toString());
                }
            }

            @Override
            public void onAdReady(AdInfo adInfo) {
                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdLoaded() called");
                loading = false;
                // ready is only a flag, since IsAdLoaded asks the SDK for availability instead.
                ready = true;

                LogUtil.showToast(AdManager.getContext(), "onRewardedVideoLoadSuccess:" + adKey);

                if (adInfo != null) {
                    LogUtil.debug("ISRewardVideoAD", "onRewardedVideoAdLoaded: " + "[" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                }

                // Virtual ads are shown at once and reported to the listeners as not filled
                if (adInfo.getAdNetwork().contains("ttVirtureAds")) {
                    // For these networks the ad is shown on the UI thread after 1 ms, using
                    // AdManager's context cast to Activity. Listeners meanwhile get failure 1058
                    // at once, so loading is cleared before the show runs.
                    ThreadUtils.runOnUiThreadDelayed(()->{
                        show((Activity) AdManager.getContext());
                    }, 1L);
                    onAdLoadFailed(new IronSourceError(1058, "no filled"));
                } else {
                    for (IAdListener lsn : listeners) {
                        lsn.OnAdLoad(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)));
                    }
                }
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                rewarded = true;
                LogUtil.debug("ISRewardVideoAD", "onRewardedVideoonReward: " + "[" + adInfo.getAdNetwork() + "]Price:" + adInfo.getRevenue());
                LogUtil.showToast(AdManager.getContext(), "onReward:" + adKey + ",reward:true");

                if (!adInfo.getAdNetwork().contains("ttVirtureAds")) {
                    for (IAdListener lsn : listeners) {
                        lsn.OnReward(adKey, AdReportHelper.createReportInfo(adInfo, TpAdType.Reward, getCustomData(customDataKey)));
                    }
                }
            }
        };
    }

    /**
     * Writes to the enclosing instance's map and shows a toast with the key and data.
     */
    private void setCustomData(String key, String customData) {
        LogUtil.showToast(AdManager.getContext(), "SetCustomData:" + key + "\ncustomData:" + customData);
        this.customData.put(key, customData);
    }

    /**
     * Returns null for a key that was never set, such as a slot's customDataKey before its first
     * load.
     */
    private String getCustomData(String key) {
        return this.customData.get(key);
    }
}
