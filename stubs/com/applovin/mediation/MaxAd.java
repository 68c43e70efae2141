// Stand-in for the AppLovin MAX SDK (not served here): one filled ad.
package com.applovin.mediation;

import com.applovin.StandInSettings;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;

    /** A fill for the given ad unit; network name and revenue come from StandInSettings. */
    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = StandInSettings.networkName;
        this.networkPlacement = StandInSettings.networkName + ":" + adUnitId;
        this.revenue = StandInSettings.revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", networkName=" + networkName
                + ", networkPlacement=" + networkPlacement + ", revenue=" + revenue + "}";
    }
}
