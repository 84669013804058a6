// Stand-in for the IronSource LevelPlay SDK: what a callback tells about the ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Holds only these five values; the LevelPlay AdInfo also carries others, such as the auction id
 * and revenue precision, which this stub lacks.
 */
public class AdInfo {
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final Double revenue;
    private final String country;

    /**
     * @param adUnit the format, "interstitial" or "rewarded_video"
     */
    public AdInfo(String adUnit, String adNetwork, String instanceName, Double revenue, String country) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.revenue = revenue;
        this.country = country;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + ", adNetwork=" + adNetwork + ", instanceName=" + instanceName
                + ", revenue=" + revenue + ", country=" + country + "}";
    }
}
