/*
 * Converts an ironSource LevelPlay AdInfo into a ThirdAdReportInfo tagged with the LevelPlay
 * library type. When adInfo is null the result carries only that type, with no network, revenue or
 * custom data.
 */
package ad.report;

import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

import app.util.CommonUtil;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

public class AdReportHelper {

    public static ThirdAdReportInfo createReportInfo(AdInfo adInfo, TpAdType adType,String custom_data){

        ThirdAdReportInfo result = new ThirdAdReportInfo(AdLibType.LevelPlay);
        if(adInfo!=null){
            result.countryCode = adInfo.getCountry();
            result.networkName = adInfo.getAdNetwork();
            result.networkplacement = adInfo.getAdUnit();
            result.adFormat = adType.name();
            result.adUnitId = adInfo.getInstanceId();

            // Revenue is scaled by AdSdkManager.mediationDiscount before formatting and CPM; with
            // revenue 0.002 and a factor of 1, vl_revenue is 0.002 and cpm becomes 2.0.
            result.vl_revenue = adInfo.getRevenue().doubleValue() * AdSdkManager.mediationDiscount;
            result.revenue = CommonUtil.formatRevenue(result.vl_revenue);
            result.custom_data = custom_data;

            result.cpm = result.vl_revenue * 1000.0;
            Log.d("ISAdReportInfo", "Create: info:[" + result.adFormat + "]"+custom_data);
        }

        return result;
    }

}
