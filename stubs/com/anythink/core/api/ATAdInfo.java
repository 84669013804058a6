// Stand-in for the TopOn SDK: what is known of one loaded ad.
package com.anythink.core.api;

import java.util.Locale;

public class ATAdInfo {
    /** The stand-in fills its own ads: its network is TopOn itself. */
    public static final String NETWORK_NAME = "TopOn";
    public static final int NETWORK_FIRM_ID = 0;

    private final String topOnPlacementId;
    private final String format;
    private final int networkFirmId;
    private final String networkName;
    private final String networkPlacementId;
    private final String country;
    private final double ecpm;

    public ATAdInfo(String topOnPlacementId, String format, int networkFirmId, String networkName,
                    String networkPlacementId, String country, double ecpm) {
        this.topOnPlacementId = topOnPlacementId;
        this.format = format;
        this.networkFirmId = networkFirmId;
        this.networkName = networkName;
        this.networkPlacementId = networkPlacementId;
        this.country = country;
        this.ecpm = ecpm;
    }

    /** Info of an ad just filled for this placement, priced at the current ATSDK.ecpm. */
    public static ATAdInfo forLoad(String placementId, String format) {
        // The price is whatever ATSDK.ecpm holds when the ad fills, not a price reported for the
        // ad as in the real SDK, and the network placement id simply repeats the TopOn placement
        // id.
        return new ATAdInfo(placementId, format, NETWORK_FIRM_ID, NETWORK_NAME, placementId,
                Locale.getDefault().getCountry(), ATSDK.ecpm);
    }

    public String getTopOnPlacementId() {
        return topOnPlacementId;
    }

    public String getFormat() {
        return format;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String getCountry() {
        return country;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + topOnPlacementId + ", format=" + format + ", networkFirmId=" + networkFirmId
                + ", networkName=" + networkName + ", networkPlacementId=" + networkPlacementId
                + ", country=" + country + ", ecpm=" + ecpm + "}";
    }
}
