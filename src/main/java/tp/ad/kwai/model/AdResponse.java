package tp.ad.kwai.model;

import t.sdk.tp.tool.ProguardKeep;

/**
 * The ad server's bid response as Gson reads it.
 */
public class AdResponse implements ProguardKeep {
    public String id;
    public SeatBid[] seatbid;

    public static class SeatBid implements ProguardKeep {
        public Bid[] bid;
    }

    public static class Bid implements ProguardKeep {
        public String price;
    }
}
