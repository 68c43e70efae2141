/*
 * Manages Max banner ads by ad unit id through one shared instance that keeps a BannerAd per id in
 * a map. LoadAD creates the BannerAd on first use and starts a hidden load on the UI thread.
 * ShowAD makes a loaded banner visible, and CloseAD hides it by driving the hidden callback, which
 * destroys the view. Each BannerAd tracks loading and loaded flags, treats view visibility as its
 * showing state, and relays SDK callbacks to its listeners with reports from MaxAdReportFactory.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.manager.AdManager;
import app.util.LogUtil;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

public class MaxBannerAdManager implements iAdModel {
    private static final MaxBannerAdManager instance = new MaxBannerAdManager();
    /**
     * Entries are never removed, so after a failure or close the same BannerAd is reused and its
     * view is rebuilt by the next load.
     */
    private Map<String, BannerAd> banners = new HashMap<>();

    public static MaxBannerAdManager getInstance() {
        return instance;
    }

    @Override
    public void CloseAD(String adId) {
        // View work is posted to the UI thread. Only a visible banner is closed, so closing a
        // hidden or unknown id does nothing.
        if (!MaxSdk.isInitialized()) return;

        AdManager.runOnUiThread(() -> {
            BannerAd banner = getBanner(adId);
            if (banner != null) {
                if (banner.isShowing()) {
                    banner.close();
                }
            }
        });
    }

    @Override
    public boolean IsADLoading(String adId) {
        BannerAd banner = getBanner(adId);
        return banner != null && banner.loading;
    }

    @Override
    public boolean IsAdLoaded(String adId) {
        if (!MaxSdk.isInitialized()) return false;
        BannerAd banner = getBanner(adId);
        return banner != null && banner.isReady();
    }

    @Override
    public boolean IsAdShowing(String adId) {
        BannerAd banner = getBanner(adId);
        return banner != null && banner.isShowing();
    }

    @Override
    public void LoadAD(String adId, String customDataJson, ViewGroup container, IAdListener listener) {
        if (!MaxSdk.isInitialized()) {
            LogUtil.debugTag("MaxBannerAD", "RequireBanner: ");

            if (listener != null) {
                listener.OnAdFail(adId, "Max Not Inited");
            }
            return;
        }
        // A call while the banner is loaded or loading does nothing. The listener is captured only
        // when the BannerAd is first created, and later calls keep the first one.
        if (!IsAdLoaded(adId) && !IsADLoading(adId)) {
            AdManager.runOnUiThread(() -> {
                BannerAd banner = getBanner(adId);
                if (banner == null) {
                    banner = new BannerAd(adId, listener, container);
                    banners.put(adId, banner);
                }
                banner.load(container);
            });
        }
    }

    @Override
    public void ShowAD(Activity activity, String adid, ViewGroup container) {
        if (!MaxSdk.isInitialized()) {
            LogUtil.debugTag("MaxBannerAD", "RequireInterstitial: ");
        }
        // The uninitialized branch only logs; IsAdLoaded returns false in that case and the call
        // ends here.
        if (!IsAdLoaded(adid)) return;

        AdManager.runOnUiThread(() -> {
            BannerAd banner = getBanner(adid);
            if (banner != null) {
                // A banner that is already visible is skipped, so repeat calls neither re-parent
                // it nor restart refresh.
                if (!banner.isShowing()) {
                    banner.display(container);
                }
            }
        });
    }


    public BannerAd getBanner(String adId) {
        if (banners.containsKey(adId)) {
            return banners.get(adId);
        }
        return null;
    }

    public class BannerAd {
        public String adId;
        /**
         * loading is true from load until a loaded or failed callback; loaded is true from a
         * successful load until destroy.
         */
        boolean loading = false;
        boolean loaded = false;

        public MaxAdView adView;
        /**
         * Wrapper layout that holds adView; this wrapper, not adView itself, is attached to and
         * moved between parents.
         */
        private LinearLayout container;
        private List<IAdListener> listeners;

        public BannerAd(String adid, IAdListener listener, ViewGroup container) {
            LogUtil.showToast(AdManager.getContext(), "onBannerCreate:" + adid);
            if (listeners == null)
                listeners = new ArrayList<>();
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener);

            this.adId = adid;

            this.createView(adid, container);

        }

        public MaxAdViewAdListener adListener = new MaxAdViewAdListener() {

            // Last ad seen by a click or display, used for the report when onAdHidden arrives with
            // null from close.
            MaxAd lastAd;
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                lastAd = ad;
                LogUtil.showToast(AdManager.getContext(), "onBannerClicked:" + adId);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adId, MaxAdReportFactory.createReport(ad));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                lastAd = ad;
                // load hides the view, so display events while it is hidden produce no impression;
                // only a visible banner reports one.
                if(!isShowing()){
                    LogUtil.showToast(AdManager.getContext(), "onBannerShow: not realy show "+adId+" adinfo:"+ad.toString());
                    return;
                }

                LogUtil.showToast(AdManager.getContext(), "onBannerShow:" + adId+" adinfo:"+ad.toString());
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adId, MaxAdReportFactory.createReport(ad));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.showToast(AdManager.getContext(), "onBannerFailed:" + adId+",msg:"+error.getMessage());
                loading = false;
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adId, error.getMessage());
                }
                // Destroying drops the view, so the next load rebuilds it through createView.
                destroy();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // close passes null, so the report falls back to lastAd, or to null if no click or
                // display happened. The view is destroyed before listeners receive OnAdClose, with
                // false as the last argument.
                if(ad == null) ad = lastAd;
                LogUtil.showToast(AdManager.getContext(), "onBannerClose:"+adId);
                destroy();

                for (IAdListener listener : listeners) {
                    listener.OnAdClose(adId, ad == null ? null : MaxAdReportFactory.createReport(ad), false);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.showToast(AdManager.getContext(),  "onBannerLoaded"+adId);
                loading = false;
                loaded = true;
                // A load that arrives while the banner is visible, such as a refresh after
                // display, neither hides it nor reports OnAdLoad again. A first load keeps the
                // view hidden until ShowAD.
                if(isShowing()) {
                    return;
                }
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                for (IAdListener listener : listeners) {
                    if (listener != null)
                        listener.OnAdLoad(adId, MaxAdReportFactory.createReport(ad));
                }
            }
        };

        /**
         * Showing depends only on view visibility, which load, display and destroy set.
         */
        public boolean isShowing() {
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }

        public boolean isReady() {
            return adView != null && loaded;
        }


        private void createView(String adid, ViewGroup _container) {

            // Without a given container, attach to the activity's content view
            ViewGroup realContainer = _container;
            // The context is cast to Activity here, so without a container it must be an Activity
            // or the cast throws ClassCastException.
            if (realContainer == null && AdManager.getContext() != null) {
                Activity activity = (Activity) AdManager.getContext();
                realContainer = activity.findViewById(android.R.id.content);
            }

            container = new LinearLayout(AdManager.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);

            adView = new MaxAdView(adId, MaxSdk.sdk, AdManager.getContext());

            adView.setListener(adListener);

            // The banner spans the screen width minus 40 dp with a 20 dp left margin, so it sits
            // centred. For example, if 40 dp converts to 120 px on a 1080 px screen, it is 960 px
            // wide and starts 60 px in. Without a caller container it sits at the bottom of the
            // content view, so the navigation bar height is added to its 48 dp height.
            int width = AdManager.getContext().getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(AdManager.getContext(), 40);
            int height = ViewUtil.dp2px(AdManager.getContext(), 48);
            int checkHeight = (_container == null ? ViewUtil.getNavigationBarHeight(AdManager.getContext()) : 0);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(width, height + checkHeight);
            bannerParams.gravity = Gravity.BOTTOM;
            bannerParams.leftMargin = ViewUtil.dp2px(AdManager.getContext(), 20);
            bannerParams.bottomMargin = 0;
            adView.setLayoutParams(bannerParams);

            container.addView(adView);
            // Created hidden; only display makes it visible.
            adView.setVisibility(View.GONE);
            realContainer.addView(container);

        }

        public void display(ViewGroup _container) {
            if (_container != null) {
                // A given container takes the wrapper from its current parent; with null, the
                // wrapper stays where createView put it.
                ViewUtil.removeFromParent(container);
                _container.addView(container);
            }
            if (adView != null) {

                int width = AdManager.getContext().getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(AdManager.getContext(), 40);
                int height = ViewUtil.dp2px(AdManager.getContext(), 48);
                // Sizing is recomputed because the navigation-bar padding depends on whether this
                // call passed a container.
                int checkHeight = (_container == null ? ViewUtil.getNavigationBarHeight(AdManager.getContext()) : 0);
                LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(width, height + checkHeight);
                bannerParams.gravity = Gravity.BOTTOM;
                bannerParams.leftMargin = ViewUtil.dp2px(AdManager.getContext(), 20);
                bannerParams.bottomMargin = 0;
                adView.setLayoutParams(bannerParams);
                adView.setVisibility(View.VISIBLE);
                // Refresh restarts only here, after the view is visible, so impressions from
                // refreshes are reported.
                adView.startAutoRefresh();
            }
        }

        private void destroy() {
            loaded = false;
            loading = false;
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
                ViewUtil.removeFromParent(adView);
                // adView is set to null so that isShowing and isReady turn false and load
                // recreates the view; the wrapper is detached too.
                SpecialsBridge.maxAdViewDestroy(adView);
                adView = null;
                ViewUtil.removeFromParent(container);
            }
        }

        public void load(ViewGroup container) {
            LogUtil.showToast(AdManager.getContext(), "onBannerCallLoad: "+adId);
            loaded = false;
            loading = true;
            if (adView == null) {
                createView(adId, container);
            }
            adView.setVisibility(View.GONE);
            // Listeners receive OnAdGroupLoadStart on every load, including reloads after destroy.
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adId);
            }
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // Auto-refresh is stopped before loadAd and restarts only in display.
            adView.stopAutoRefresh();
            adView.loadAd();
        }

        public void close() {
            // Closing reuses the hidden callback, so a manual close destroys the view and sends
            // OnAdClose the same way an SDK hide does.
            adListener.onAdHidden(null);
        }

    }
}
