/*
 * Converts the ad SDK's ATAdInfo into a ThirdAdReportInfo tagged with AdLibType.TopOn, copying
 * placement, network and country fields. Revenue and cpm are multiplied by a discount factor
 * before they are stored.
 */
package ad.interstitial;

import com.anythink.core.api.ATAdInfo;

import app.util.CommonUtil;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;

/**
 * Maps a TopOn ATAdInfo to the engine's ThirdAdReportInfo for reporting.
 * Revenue and cpm are scaled by TopOnHelper.mediationDiscount.
 */
public class AdReportMapper {

    public static ThirdAdReportInfo toReportInfo(ATAdInfo atAdInfo) {
        ThirdAdReportInfo adInfo = new ThirdAdReportInfo(AdLibType.TopOn);
        // On null input the result carries only what the constructor sets, so callers always get a
        // non-null object.
        if (atAdInfo != null) {
            adInfo.countryCode = atAdInfo.getCountry();
            adInfo.network_firm_id = atAdInfo.getNetworkFirmId();
            adInfo.networkplacement = atAdInfo.getNetworkPlacementId();
            adInfo.adFormat = atAdInfo.getTopOnAdFormat();
            adInfo.adUnitId = atAdInfo.getTopOnPlacementId();
            // For example, a publisher revenue of 0.002 and a discount of 0.8 give vl_revenue
            // 0.0016 as a raw double, and revenue is that same product passed through
            // CommonUtil.formatRevenue.
            adInfo.revenue = CommonUtil.formatRevenue(atAdInfo.getPublisherRevenue() * TopOnHelper.mediationDiscount);
            adInfo.vl_revenue = atAdInfo.getPublisherRevenue() * TopOnHelper.mediationDiscount;
            adInfo.cpm = atAdInfo.getEcpm() * TopOnHelper.mediationDiscount;
            // The reward user's custom data wins when present; otherwise the show id fills
            // custom_data.
            if (CommonUtil.isEmpty(atAdInfo.getRewardUserCustomData())) {
                adInfo.custom_data = atAdInfo.getShowId();
            } else {
                adInfo.custom_data = atAdInfo.getRewardUserCustomData();
            }
        }
        return adInfo;
    }
}
