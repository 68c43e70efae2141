package t.sdk.tp.logic.model;

/**
 * One ad key: "Lib@adUnitId", or a bare TopOn placement id.
 */
public class AdKeyInfo {
    public String key;
    public TpAdType type;
}
