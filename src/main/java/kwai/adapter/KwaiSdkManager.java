/*
 * Holds the Kwai SDK's initialization state and the cpm rate read by KwaiReportFactory, and hands
 * out the ad model for an ad type. The initialized flag only turns true inside the SDK's init
 * callback, so until it fires every KwaiRewardAdModel query returns false.
 */
package kwai.adapter;

import com.blankj.utilcode.util.AppUtils;

import ad.group.AdSdkManager;

import app.util.CommonUtil;
import app.util.LogUtil;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.api.KwaiSDK;

/**
 * 快手SDK管理类
 */
public class KwaiSdkManager {

    public static boolean initialized = false;

    private static boolean initializing = false;

    // multiplier applied to the ad price when reporting the cpm
    public static float cpmRate;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, String clickUrl, float cpmRate, boolean isInDebug) {
        // An empty app id returns before initializing is set, so a later call with a valid id can
        // still start init.
        if (CommonUtil.isEmpty(appId)) return;
        // Calls made while init is in flight or finished are ignored, so the rate and URL from the
        // first accepted call stay in effect.
        if (isInitialized() || initializing) return;
        initializing = true;
        KwaiSdkManager.cpmRate = cpmRate;
        if (!CommonUtil.isEmpty(clickUrl)){
            if (!clickUrl.startsWith("https://")){
                clickUrl = "https://" + clickUrl;
            }
            LogUtil.debug("Kwai Init Start:\nappId:"+appId+"\nclick:"+clickUrl);
        }else{
            // Without a click URL, the store page for this app's own package is used.
            clickUrl = "https://play.google.com/store/apps/details?id=" + AppUtils.getAppPackageName();
        }
        KwaiSDK.getInstance().SetUserId(AdSdkManager.getInstance().appId);
        KwaiSDK.getInstance().SetEnableLog(isInDebug);
        KwaiSDK.getInstance().Init(appId, clickUrl, b -> {
            initializing = false;
            initialized = true;
            LogUtil.debug("Kwai Init Finish");
        });
    }

    public static iAdModel getAdModel(TpAdType adType) {
        // Only the rewarded type has a model; every other type gets null.
        if (adType == TpAdType.Reward) {
            return KwaiRewardAdModel.getInstance();
        }
        return null;
    }
}
