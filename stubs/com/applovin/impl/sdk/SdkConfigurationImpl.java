// Stand-in for the AppLovin MAX SDK (not served here): the configuration handed over after init.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinSdkConfiguration;

public class SdkConfigurationImpl implements AppLovinSdkConfiguration {
    private final String countryCode;

    public SdkConfigurationImpl(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return "SdkConfigurationImpl{countryCode=" + countryCode + "}";
    }
}
