/*
 * Starts the TopOn SDK, picks the TopOn-side model for an ad type, and fills a native ad's text
 * views.
 */
package ad.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

import sdk.ad.topon.TopOnInterstitialNativeManager;
import sdk.ad.topon.TopOnSplashManager;

import t.sdk.api.R;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

public class TopOnHelper {
    /**
     * The factor AdReportMapper applies to TopOn revenue and cpm.
     */
    public static double mediationDiscount = 1;

    public static void init(Context context, String appId, String appKey) {
        // The app id and key go to the SDK unchanged.
        ATSDK.init(context, appId, appKey);
    }

    public static iAdModel getAdModel(TpAdType adType) {
        // Reward and NONE have no case and fall to default, so callers get null for them and must
        // check for it.
        switch (adType) {
            case Banner:
                return BannerAdManager.getInstance();
            case MREC:
                return MrecAdManager.getInstance();
            case AppOpen:
                return TopOnSplashManager.getInstance();
            case Interstitial:
                return TopOnInterstitialNativeManager.getInstance();
            default:
                return null;
        }
    }

    /**
     * Puts the material's texts into the info layout and registers those views in the prepare
     * info, so that prepare() makes them clickable.
     */
    public static void bindNativeAdView(Context context, ATNativeMaterial material, View infoRoot, ATNativePrepareInfo prepareInfo) {
        // infoRoot must contain these three ids. A missing one gives null, and setText then
        // throws.
        TextView title = infoRoot.findViewById(R.id.native_title);
        TextView desc = infoRoot.findViewById(R.id.native_desc);
        TextView cta = infoRoot.findViewById(R.id.native_cta);
        title.setText(material.getTitle());
        desc.setText(material.getDescriptionText());
        cta.setText(material.getCallToActionText());
        prepareInfo.setTitleView(title);
        prepareInfo.setDescView(desc);
        prepareInfo.setCtaView(cta);
        // The click list holds exactly the three views bound above, in the order title,
        // description, call to action.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        clickViews.add(desc);
        clickViews.add(cta);
        prepareInfo.setClickViewList(clickViews);
    }
}
