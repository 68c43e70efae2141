/*
 * Builds a ThirdAdReportInfo tagged with the Kwai ad library from one Kwai ad's info, the ad type
 * and the load's custom data. When the ad info is null, only the library tag is set.
 */
package kwai.adapter;

import android.util.Log;

import app.util.CommonUtil;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.model.KwaiAdInfo;

public class KwaiReportFactory {
    public static ThirdAdReportInfo create(KwaiAdInfo adInfo, TpAdType adType, String customData) {
        ThirdAdReportInfo reportInfo = new ThirdAdReportInfo(AdLibType.Kwai);
        if (adInfo != null) {
            reportInfo.countryCode = adInfo.country;
            reportInfo.networkName = adInfo.adNetwork;
            reportInfo.networkplacement = adInfo.adUnitId;
            // adType must be non-null whenever adInfo is present, since its name is read here.
            reportInfo.adFormat = adType.name();
            reportInfo.adUnitId = adInfo.adUnitId;
            double price = adInfo.price;
            // The cpm is the price scaled by the rate given at SDK init, and revenue is the price
            // divided by 1000; e.g. price 2.0 with rate 1.5 gives cpm 3.0 and vl_revenue 0.002.
            reportInfo.cpm = KwaiSdkManager.cpmRate * price;
            reportInfo.vl_revenue = price / 1000.0;
            reportInfo.revenue = CommonUtil.formatRevenue(reportInfo.vl_revenue);
            reportInfo.custom_data = customData;
            Log.d("ISAdReportInfo", "Create: info:[" + reportInfo.adFormat + "]" + customData);
        }

        return reportInfo;
    }
}
