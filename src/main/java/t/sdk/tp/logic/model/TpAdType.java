package t.sdk.tp.logic.model;

/**
 * Ad formats; slots are named by these names.
 */
public enum TpAdType {
    NONE,
    Reward,
    Interstitial,
    Banner,
    MREC,
    AppOpen
}
