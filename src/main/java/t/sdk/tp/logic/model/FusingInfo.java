package t.sdk.tp.logic.model;

/**
 * A group's fusing configs: normal, and crazy for a risky device. A null one keeps the default.
 */
public class FusingInfo {
    public FusingConfig normal;
    public FusingConfig crazy;
}
