package t.sdk.tp.logic.model;

public class ADConstant {
    private static final ADConstant instance = new ADConstant();

    public static ADConstant getInstance() {
        return instance;
    }

    // Loads and shows freely.
    public FusingConfig normal = new FusingConfig(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, Double.MAX_VALUE, 0);
    // A risky device: few clicks, impressions and revenue a day, and half a minute from the
    // group's start before it shows.
    public FusingConfig crazy = new FusingConfig(3, 10, 30, 5, 0);

    /**
     * The first library whose name starts with the prefix, ignoring case; NONE where none does.
     */
    public static AdLibType parseAdLibType(String prefix) {
        for (AdLibType lib : AdLibType.values()) {
            if (lib != AdLibType.NONE && lib.name().toLowerCase().startsWith(prefix.toLowerCase())) {
                return lib;
            }
        }
        return AdLibType.NONE;
    }
}
