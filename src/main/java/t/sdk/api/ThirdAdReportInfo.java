package t.sdk.api;

import t.sdk.tp.logic.model.AdLibType;

/**
 * What one ad event reports: the library that served it (mediation), the network behind it and
 * its price.
 */
public class ThirdAdReportInfo {
    public AdLibType mediation;
    public String countryCode;
    public String networkName;
    public int network_firm_id;
    public String networkplacement;
    public String adFormat;
    public String adUnitId;
    public String display_format;
    public double cpm;
    public double vl_revenue;
    public String revenue;
    public String custom_data;

    public ThirdAdReportInfo(AdLibType mediation) {
        this.mediation = mediation;
    }

    @Override
    public String toString() {
        return "[" + mediation + "][" + adFormat + "][" + networkName + "]" + adUnitId + " cpm:" + cpm;
    }
}
