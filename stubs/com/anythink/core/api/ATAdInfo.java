// Stand-in for the TopOn (AnyThink) SDK (not served here): the info of one filled ad, taken from
// StandInSettings when the ad is filled.
package com.anythink.core.api;

import com.anythink.StandInSettings;

import java.util.UUID;

public class ATAdInfo {
    private final String placementId;
    private final String adFormat;
    private final String networkName;
    private final int networkFirmId;
    private final double ecpm;
    private final String country;
    private final String showId;

    public ATAdInfo(String placementId, String adFormat) {
        this.placementId = placementId;
        this.adFormat = adFormat;
        this.networkName = StandInSettings.networkName;
        this.networkFirmId = StandInSettings.networkFirmId;
        this.ecpm = StandInSettings.ecpm;
        this.country = StandInSettings.countryCode;
        this.showId = UUID.randomUUID().toString();
    }

    public String getCountry() {
        return country;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkPlacementId() {
        return networkName + "-" + placementId;
    }

    public String getTopOnAdFormat() {
        return adFormat;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public Double getPublisherRevenue() {
        return ecpm / 1000;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getRewardUserCustomData() {
        return "";
    }

    public String getShowId() {
        return showId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", format=" + adFormat + ", network=" + networkName
                + ", networkFirmId=" + networkFirmId + ", ecpm=" + ecpm + ", country=" + country
                + ", showId=" + showId + "}";
    }
}
