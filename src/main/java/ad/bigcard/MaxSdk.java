/*
 * Holds the process-wide AppLovin SDK instance and its configuration in static fields, starts the
 * SDK once, and hands out the ad model singleton for each TpAdType. The ad models check
 * isInitialized before loading or showing, so init must complete before any ad request can
 * succeed.
 */
package ad.bigcard;

import android.content.Context;

import com.applovin.impl.sdk.SdkConfigurationImpl;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import ad.group.AdSdkManager;
import app.util.LogUtil;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

public class MaxSdk {
    public static SdkConfigurationImpl config;
    public static AppLovinSdk sdk;
    public static float scale;

    private static boolean initializing = false;

    /**
     * Repeat calls are ignored while a start is in progress or after it has finished. The scale
     * argument is only stored in the static field.
     */
    public static void init(String sdkKey, float scale, boolean isDebug, Context context) {
        if (isInitialized() || initializing) {
            return;
        }
        MaxSdk.scale = scale;

        initializing = true;
        LogUtil.debug("Max Init Start");
        // The user identifier comes from AdSdkManager's app id.
        sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(context), context);
        sdk.getSettings().setVerboseLogging(isDebug);
        sdk.setMediationProvider("max");
        sdk.setUserIdentifier(AdSdkManager.getInstance().appId);
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // The configuration is kept only when it is the SDK's implementation class;
                // otherwise config stays null and getCountryCode returns an empty string.
                if (configuration instanceof SdkConfigurationImpl) {
                    config = (SdkConfigurationImpl) configuration;
                    LogUtil.debug("Max Init Finish:\n" + config);
                }

                // Cleared only in this callback, so while initialization is pending, further init
                // calls are ignored.
                initializing = false;
            }
        });
    }

    public static void showDebugger() {
        if (!isInitialized()) return;

        sdk.showMediationDebugger();
    }

    public static boolean isInitialized() {
        return sdk != null && sdk.isInitialized();
    }

    public static String getCountryCode() {
        if (config != null) {
            return config.getCountryCode();
        }
        return "";
    }

    public static iAdModel getAdModel(TpAdType adType) {
        // Returns null for any type not listed, including when the type has no MAX model.
        switch (adType) {
            case Banner:
                return MaxBannerAdManager.getInstance();
            case MREC:
                return BigCardAdManager.getInstance();
            case AppOpen:
                return SplashAdManager.getInstance();
            case Interstitial:
                return MaxInterstitialAdModel.getInstance();
            case Reward:
                return RewardAdModel.getInstance();
            default:
                return null;
        }


    }


}
