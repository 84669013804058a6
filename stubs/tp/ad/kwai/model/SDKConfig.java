// Stand-in for the Kwai SDK: init settings.
package tp.ad.kwai.model;

public class SDKConfig {
    public String aesKey;
    /** Kept only; the stand-in contacts no address. */
    public String rootUrl;
    public String appId;
}
