package t.sdk.tp.logic.model;

/**
 * Limits of one day: a group stops at click clicks, cap impressions or price summed prices, waits
 * timeDt seconds from its start, and needs threshold shows of its module first.
 */
public class FusingConfig {
    public int click;
    public int cap;
    public float timeDt;
    public double price;
    public int threshold;

    public FusingConfig(int click, int cap, float timeDt, double price, int threshold) {
        this.click = click;
        this.cap = cap;
        this.timeDt = timeDt;
        this.price = price;
        this.threshold = threshold;
    }
}
