// Stand-in for the IronSource LevelPlay SDK (not served here): the info of one loaded ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.ironsource.StandInSettings;

public class AdInfo {

    private final String adUnit;
    private final String adNetwork;
    private final String instanceId;
    private final String country;
    private final Double revenue;

    /** Takes network, instance, country and revenue from StandInSettings at the time of the fill. */
    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
        this.adNetwork = StandInSettings.networkName;
        this.instanceId = StandInSettings.instanceId;
        this.country = StandInSettings.countryCode;
        this.revenue = StandInSettings.revenue;
    }

    public String getCountry() {
        return country;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit='" + adUnit + "', adNetwork='" + adNetwork + "', instanceId='" + instanceId
                + "', country='" + country + "', revenue=" + revenue + "}";
    }
}
