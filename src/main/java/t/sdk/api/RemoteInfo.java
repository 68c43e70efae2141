package t.sdk.api;

import java.util.ArrayList;

import t.sdk.tp.logic.model.AdGroupInfo;

/**
 * One ad group of a slot: its load timeout in ms and its price-ordered nodes.
 */
public class RemoteInfo {
    public int LoadTimeout;
    public ArrayList<AdGroupInfo> adGroupKeys;
}
