package app.ad.manager;

import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;

import ad.bigcard.MaxSdk;
import ad.interstitial.TopOnHelper;
import app.remote.RemoteConfigHolder;
import app.util.CommonUtil;
import app.util.LogUtil;
import kwai.adapter.KwaiSdkManager;

import t.sdk.api.RemoteConfig;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Inits the four networks from the remote config and picks the model of a network for an ad
 * type. The context is the game's Activity: the models cast it.
 */
public class AdManager {
    private static Context context;
    private static boolean ready;

    public static void init(Context context) {
        AdManager.context = context;
        for (AdLibType libType : AdLibType.values()) {
            initLib(libType);
        }
        ready = true;
    }

    /**
     * The integration check of one network: inits it, then runs the network's own check where
     * the project holds one (MAX's mediation debugger, LevelPlay's integration helper).
     */
    public static void initAdLib(AdLibType libType) {
        initLib(libType);
        switch (libType) {
            case Max:
                MaxSdk.showDebugger();
                break;
            case LevelPlay:
                ad.report.AdSdkManager.validateIntegration();
                break;
        }
    }

    /**
     * Each network's own init ignores a repeat call.
     */
    private static void initLib(AdLibType libType) {
        RemoteConfig config = RemoteConfigHolder.getConfig();
        float discount = CommonUtil.isEmpty(config.mediation_discount) ? 1 : Float.parseFloat(config.mediation_discount);
        LogUtil.debug("initAdLib:" + libType + " discount:" + discount);
        switch (libType) {
            case TopOn:
                TopOnHelper.mediationDiscount = discount;
                TopOnHelper.init(context, config.AppID, config.AppKey);
                break;
            case Max:
                MaxSdk.init(config.AppKey, discount, config.enableLog, context);
                break;
            case LevelPlay:
                ad.report.AdSdkManager.init(config.AppKey, discount, config.enableLog, context);
                break;
            case Kwai:
                KwaiSdkManager.init(config.AppID, null, discount, config.enableLog);
                break;
        }
    }

    public static iAdModel getAdModel(AdLibType libType, TpAdType adType) {
        switch (libType) {
            case TopOn:
                return TopOnHelper.getAdModel(adType);
            case Max:
                return MaxSdk.getAdModel(adType);
            case LevelPlay:
                return ad.report.AdSdkManager.getAdModel(adType);
            case Kwai:
                return KwaiSdkManager.getAdModel(adType);
            default:
                return null;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void onResume() {
        ad.report.AdSdkManager.resume();
    }

    public static void onPause() {
        ad.report.AdSdkManager.pause();
    }

    /**
     * The JSON object as a map, handed to the TopOn SDK.
     */
    public static void initCustomMap(String customMap) {
        ATSDK.initCustomMap(GsonUtils.fromJson(customMap, GsonUtils.getMapType(String.class, Object.class)));
    }
}
