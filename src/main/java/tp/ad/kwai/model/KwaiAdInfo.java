/*
 * Ad details handed to listeners, built from an ad response: response id, unit id, format, the
 * first bid's price and the SDK's cached country.
 */
package tp.ad.kwai.model;

import t.sdk.tp.tool.ProguardKeep;

import tp.ad.kwai.api.KwaiSDK;

public class KwaiAdInfo implements ProguardKeep {
    public String id;
    public String adNetwork = "Kwai";
    public String adUnitId;
    public double price;
    public AdFormat adformat;
    public String country;

    private KwaiAdInfo(String adUnitId, AdFormat format, AdResponse response){
        this.id = response.id;
        this.adUnitId = adUnitId;
        // Takes the first bid of the first seat and parses its price string, so "0.85" becomes
        // 0.85.
        this.price = Double.parseDouble(response.seatbid[0].bid[0].price);
        this.adformat =format;
        this.country = KwaiSDK.getInstance().country;
    }

    public static KwaiAdInfo Create(String adUnitId, AdFormat format, AdResponse response){
        return new KwaiAdInfo(adUnitId,format,response);
    }

    public String getAdNetwork() {
        return adNetwork;
    }
}
