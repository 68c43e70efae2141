// Stand-in for the AppLovin MAX SDK (not served here): the SDK entry point, one instance per SDK key.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.StandInSettings;
import com.applovin.impl.sdk.SdkConfigurationImpl;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private String mediationProvider;
    private String userIdentifier;
    private boolean initialized = false;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey, settings);
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /** Completes later on the main looper; from then on isInitialized() is true. */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new SdkConfigurationImpl(StandInSettings.countryCode));
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** No debugger UI in the stand-in: it logs what the debugger would show of the SDK. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger: sdkKey=" + sdkKey + ", initialized=" + initialized
                + ", mediationProvider=" + mediationProvider + ", userIdentifier=" + userIdentifier);
    }
}
