// Stand-in for the AppLovin MAX SDK (not served here): what a rewarded adapter reports to MAX.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed();

    void onRewardedAdVideoStarted();

    void onRewardedAdVideoCompleted();

    void onRewardedAdHidden();
}
