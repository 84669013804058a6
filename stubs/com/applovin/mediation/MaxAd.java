// Stand-in for the AppLovin MAX SDK: one filled ad, with the values of the load that filled it.
package com.applovin.mediation;

/**
 * In the SDK MaxAd is an interface; this stub is a plain class with only these five values.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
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
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=" + networkName
                + ", placement=" + networkPlacement + ", revenue=" + revenue + "}";
    }
}
