package ad.report;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import app.util.LogUtil;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Static entry point for IronSource: it handles init, pause and resume forwarding, and the choice
 * of model per ad type.
 */
public class AdSdkManager {

    public static boolean initialized;
    /* 是否正在初始化 */
    private static boolean initializing;
    /**
     * 奖励视频广告信息
     */
    public static AdInfo rewardedAdInfo;
    /**
     * The revenue factor that AdReportHelper applies to the reports.
     */
    public static float mediationDiscount;


    /**
     * Repeat calls are ignored. The context must be an Activity, or the cast in the init call
     * throws.
     */
    public static void init(String appKey, float mediationDiscount,boolean isDebug, Context context) {
        if (isInitialized() || initializing) {
            return;
        }
        initializing = true;
        AdSdkManager.mediationDiscount = mediationDiscount;
        LogUtil.debug("Iron Source Init Start");
        IronSource.setAdaptersDebug(isDebug);
        // Network connectivity status
        IronSource.shouldTrackNetworkState(context, true);
        // User id
        IronSource.setUserId(ad.group.AdSdkManager.getInstance().appId);
        // Registered before init so that rewarded callbacks fired during init are not missed.
        IronSource.setLevelPlayRewardedVideoManualListener(rewardedListener);
        IronSource.init((Activity) context, appKey, ()-> LogUtil.debug("Iron Source Init Finish"), IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        // These flags change as soon as IronSource.init returns, not when its completion callback
        // runs.
        initializing = false;
        initialized = true;
    }

    /**
     * Does nothing before init; otherwise it forwards to the current top activity.
     */
    public static void pause() {
        if (!isInitialized()) {
            return;
        }
        IronSource.onPause(ActivityUtils.getTopActivity());
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void resume() {
        if (!isInitialized()) {
            return;
        }
        IronSource.onResume(ActivityUtils.getTopActivity());
    }

    public static void validateIntegration() {
        IntegrationHelper.validateIntegration(ActivityUtils.getTopActivity());
    }

    /**
     * Returns null for types other than Reward and Interstitial, so callers must handle null.
     */
    public static iAdModel getAdModel(TpAdType adType) {
        switch (adType) {
            case Reward:
                return RewardVideoAdModel.getInstance();
            case Interstitial:
                return InterstitialAdManager.getInstance();
            default:
                return null;
        }
    }

    /**
     * Keeps only the latest ready rewarded AdInfo and clears it on close. onAdReady may fire
     * several times, and each call replaces the stored value.
     */
    public static LevelPlayRewardedVideoManualListener rewardedListener = new LevelPlayRewardedVideoManualListener() {
        /**
         * Called when the ad has a valid ad to display. can be called multiple times.
         *
         * @param adInfo - the Object containing metaData values associated with the specific load option.
         */
        @Override
        public void onAdReady(AdInfo adInfo) {
            rewardedAdInfo = adInfo;
        }

        /**
         * Called when the ad fails to load. can be called multiple times.
         *
         * @param ironSourceError - ironSourceError object that indicates the error code and the
         *                        error description.
         */
        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {

        }

        /**
         * Called when the ad was opened and is shown on the screen.
         *
         * @param adInfo - the Object containing metaData values associated with the specific show option.
         */
        @Override
        public void onAdOpened(AdInfo adInfo) {

        }

        /**
         * Called when the ad was closed.
         *
         * @param adInfo - the Object containing metaData values associated with the specific show option.
         */
        @Override
        public void onAdClosed(AdInfo adInfo) {
            rewardedAdInfo = null;
        }

        /**
         * Called when the ad failed to be shown.
         *
         * @param ironSourceError - ironSourceError object that indicates the error code and the
         *                        error description.
         * @param adInfo          - the Object containing metaData values associated with the specific show option.
         */
        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

        }

        /**
         * Called when the user should be rewarded for watching the ad.
         *
         * @param placement - the Object containing reward item data.
         * @param adInfo    - the Object containing metaData values associated with the specific show option.
         */
        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {

        }

        /**
         * Called when the ad is clicked.
         *
         * @param placement - the Object containing reward item data.
         * @param adInfo    - the Object containing metaData values associated with the specific show option.
         */
        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {

        }
    };
}
