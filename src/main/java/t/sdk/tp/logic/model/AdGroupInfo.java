package t.sdk.tp.logic.model;

/**
 * One ad of a group: its ad unit key, the library that serves it and its configured price.
 */
public class AdGroupInfo {
    public String adKey;
    public AdLibType lib;
    public double price;
}
