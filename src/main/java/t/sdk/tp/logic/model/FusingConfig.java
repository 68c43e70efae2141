package t.sdk.tp.logic.model;

/**
 * Limits compared by FusingBase: counts of clicks and impressions, the minimum count of
 * impressions of the slot's type, seconds since the last close, and the daily cpm sum.
 */
public class FusingConfig {
    public int click;
    public int cap;
    public int threshold;
    public float timeDt;
    public double price;
}
