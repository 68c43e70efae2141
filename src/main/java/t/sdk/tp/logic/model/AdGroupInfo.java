/*
 * One price-tagged node of a slot: its id, its price, and the ad keys it holds.
 */
package t.sdk.tp.logic.model;

import java.util.ArrayList;

public class AdGroupInfo {
    public String id;
    public double price;
    public ArrayList<AdKeyInfo> adInfos;
}
