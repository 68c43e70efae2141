/*
 * Builds a ThirdAdReportInfo tagged with the Max library type from an ad callback's data. It
 * copies the network, placement, format and unit id, and derives the revenue fields from the ad's
 * revenue. A null ad yields a report with only the library type set.
 */
package ad.bigcard;

import android.util.Log;

import com.applovin.mediation.MaxAd;

import app.util.CommonUtil;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;

public class MaxAdReportFactory {

    public static ThirdAdReportInfo createReport(MaxAd info){
        return createReport(info, "");
    }

    public static ThirdAdReportInfo createReport(MaxAd info, String custom) {
        ThirdAdReportInfo report = new ThirdAdReportInfo(AdLibType.Max);
        if (info != null) {
            report.countryCode = MaxSdk.getCountryCode();
            report.networkName = info.getNetworkName();
            report.networkplacement = info.getNetworkPlacement();
            report.adFormat = info.getFormat().getLabel();
            report.adUnitId = info.getAdUnitId();
            // The scaled revenue feeds both the formatted string and cpm; if scale were 1, a
            // revenue of 0.002 would give a cpm of 2.0.
            report.vl_revenue = info.getRevenue() * MaxSdk.scale;
            report.revenue = CommonUtil.formatRevenue(report.vl_revenue);
            report.custom_data = custom;
            report.cpm = report.vl_revenue * 1000d;
            Log.d("MaxAdReportInfo", "Create: info:[" + report.adFormat + "]" + custom);
        }
        return report;
    }
}
