// Stand-in for the Kwai SDK: what a callback tells about the ad.
package tp.ad.kwai.model;

public class KwaiAdInfo {
    public String country;
    public String adNetwork;
    public String adUnitId;
    public AdFormat adFormat;
    /** eCPM. */
    public double price;

    public KwaiAdInfo() {
    }

    public KwaiAdInfo(String adUnitId, AdFormat adFormat, String adNetwork, double price, String country) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.price = price;
        this.country = country;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    @Override
    public String toString() {
        return "KwaiAdInfo{adUnitId=" + adUnitId + ", adFormat=" + adFormat + ", adNetwork=" + adNetwork
                + ", price=" + price + ", country=" + country + "}";
    }
}
