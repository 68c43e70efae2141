package t.sdk.tp.logic.model;

/**
 * The crazy limits apply while a VPN is in use, the normal ones otherwise.
 */
public class FusingInfo {
    public FusingConfig normal;
    public FusingConfig crazy;
}
