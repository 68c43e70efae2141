// Stand-in for the AppLovin MAX SDK (not served here): the configuration handed over after init.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    String getCountryCode();
}
