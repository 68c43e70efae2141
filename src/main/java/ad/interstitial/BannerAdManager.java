/*
 * Manages bottom banners keyed by placement id, one BannerItem per key held in a shared map.
 * LoadAD creates the item on first use and starts a load, ShowAD makes an already loaded banner
 * visible, and CloseAD tears it down; all three do their view work inside AdManager.runOnUiThread.
 * Each item's SDK listener flips the loading and loaded flags and forwards events to the
 * registered IAdListeners. The expected order is load, wait for OnAdLoad, then show; after a close
 * or a failure the view is destroyed and the next load rebuilds it.
 */
package ad.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.manager.AdManager;
import app.util.LogUtil;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

/**
 * Banner ad model. Each BannerItem builds an ATBannerView inside a full-size
 * LinearLayout; the banner is the screen width minus 40dp, 48dp high and
 * aligned to the bottom.
 */
public class BannerAdManager implements iAdModel {
    public static final String TAG = "rr000O0000O0o";

    private static final BannerAdManager INSTANCE = new BannerAdManager();

    /**
     * Entries are added only in LoadAD and are not removed here, so a closed item stays in the map
     * and is reused with a fresh view on the next load.
     */
    private Map<String, BannerItem> bannerItems = new HashMap<>();

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void CloseAD(String key) {
        AdManager.runOnUiThread(() -> {
            BannerItem bannerItem = getItem(key);
            if (bannerItem != null && bannerItem.isShowing()) {
                bannerItem.close();
            }
        });
    }

    @Override
    public boolean IsADLoading(String key) {
        BannerItem bannerItem = getItem(key);
        return bannerItem != null && bannerItem.loading;
    }

    @Override
    public boolean IsAdLoaded(String key) {
        BannerItem bannerItem = getItem(key);
        return bannerItem != null && bannerItem.isLoaded();
    }

    @Override
    public boolean IsAdShowing(String key) {
        BannerItem bannerItem = getItem(key);
        return bannerItem != null && bannerItem.isShowing();
    }

    @Override
    public void LoadAD(String key, String customDataJson, ViewGroup viewGroup, IAdListener iAdListener) {
        // A manager that is not ready only causes a log line; the load still proceeds.
        if (!AdManager.isReady()) {
            LogUtil.debugTag(TAG, "RequireInterstitial: ");
        }
        // These early returns keep a second LoadAD from restarting a banner that is already loaded
        // or in flight.
        if (IsAdLoaded(key)) {
            return;
        }
        if (IsADLoading(key)) {
            return;
        }
        // Only the first LoadAD for a key creates the item, so only that call's listener and
        // viewGroup are captured; later calls reuse the existing item and its listener list.
        AdManager.runOnUiThread(() -> {
            BannerItem bannerItem = getItem(key);
            if (bannerItem == null) {
                bannerItem = new BannerItem(key, iAdListener, viewGroup);
                bannerItems.put(key, bannerItem);
            }
            bannerItem.load(viewGroup);
        });
    }

    @Override
    public void ShowAD(Activity activity, String key, ViewGroup viewGroup) {
        if (!AdManager.isReady()) {
            LogUtil.debugTag(TAG, "RequireInterstitial: ");
        }
        // Showing before OnAdLoad has arrived is silently ignored.
        if (!IsAdLoaded(key)) {
            return;
        }
        AdManager.runOnUiThread(() -> {
            BannerItem bannerItem = getItem(key);
            if (bannerItem != null && !bannerItem.isShowing()) {
                bannerItem.show(viewGroup);
            }
        });
    }

    /**
     * Returns null for a key that has never been loaded.
     */
    public BannerItem getItem(String placementId) {
        if (bannerItems.containsKey(placementId)) {
            return bannerItems.get(placementId);
        }
        return null;
    }

    public class BannerItem {
        public ATBannerView bannerView;
        private LinearLayout container;
        boolean loading = false;
        boolean loaded = false;
        /**
         * The loaded, failed and close callbacks drive the item's state. adInfo caches the info
         * from the last show or click, so a close that arrives without info can still report it.
         */
        public ATBannerListener listener = new ATBannerListener() {
            ATAdInfo adInfo;

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                LogUtil.showToast(AdManager.getContext(), "onBannerAutoRefreshFail:" + BannerItem.this.key + ",msg:" + adError.getDesc());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo aTAdInfo) {
                LogUtil.showToast(AdManager.getContext(), "onBannerAutoRefreshed:" + BannerItem.this.key + ": atAdInfo=" + AdReportMapper.toReportInfo(aTAdInfo));
            }

            @Override
            public void onBannerClicked(ATAdInfo aTAdInfo) {
                this.adInfo = aTAdInfo;
                LogUtil.showToast(AdManager.getContext(), "onBannerClicked:" + BannerItem.this.key);
                for (IAdListener iAdListener : BannerItem.this.listeners) {
                    iAdListener.OnAdClick(BannerItem.this.key, AdReportMapper.toReportInfo(aTAdInfo));
                }
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // close() passes null, so the cached info is used; if the banner was never shown
                // or clicked, listeners receive null report info.
                if (atAdInfo == null) {
                    atAdInfo = this.adInfo;
                }
                LogUtil.showToast(AdManager.getContext(), "onBannerClose:" + BannerItem.this.key);
                // Destroying before notifying means a listener that reloads from OnAdClose sees
                // loaded false and gets a rebuilt view.
                BannerItem.this.destroyBanner();
                for (IAdListener iAdListener : BannerItem.this.listeners) {
                    iAdListener.OnAdClose(BannerItem.this.key, atAdInfo == null ? null : AdReportMapper.toReportInfo(atAdInfo), false);
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {
                LogUtil.showToast(AdManager.getContext(), "onBannerFailed:" + BannerItem.this.key + ",msg:" + adError.getDesc());
                BannerItem.this.loading = false;
                // The view is hidden and listeners are told before destroyBanner drops the view,
                // so a failed banner never stays on screen.
                if (BannerItem.this.bannerView != null) {
                    BannerItem.this.bannerView.setVisibility(View.GONE);
                }
                for (IAdListener iAdListener : BannerItem.this.listeners) {
                    iAdListener.OnAdFail(BannerItem.this.key, adError.getDesc());
                }
                BannerItem.this.destroyBanner();
            }

            @Override
            public void onBannerLoaded() {
                LogUtil.showToast(AdManager.getContext(), "onBannerLoaded" + BannerItem.this.key);
                BannerItem.this.loading = false;
                BannerItem.this.loaded = true;
                if (BannerItem.this.bannerView != null) {
                    // A loaded banner stays hidden until show() makes it visible.
                    BannerItem.this.bannerView.setVisibility(View.GONE);
                }
                for (IAdListener iAdListener : BannerItem.this.listeners) {
                    if (iAdListener != null) {
                        // onBannerLoaded carries no ad info, so the report is built from the
                        // view's current top ad status.
                        iAdListener.OnAdLoad(BannerItem.this.key, AdReportMapper.toReportInfo(BannerItem.this.bannerView.checkAdStatus().getATTopAdInfo()));
                    }
                }
            }

            @Override
            public void onBannerShow(ATAdInfo aTAdInfo) {
                this.adInfo = aTAdInfo;
                LogUtil.showToast(AdManager.getContext(), "onBannerShow:" + BannerItem.this.key + " adinfo:" + aTAdInfo.toString());
                for (IAdListener iAdListener : BannerItem.this.listeners) {
                    iAdListener.OnAdImpression(BannerItem.this.key, AdReportMapper.toReportInfo(aTAdInfo));
                }
            }
        };
        private List<IAdListener> listeners;
        public String key;

        /**
         * The listener list starts with at most one listener, and a null listener is skipped.
         */
        public BannerItem(String placementId, IAdListener iAdListener, ViewGroup viewGroup) {
            LogUtil.showToast(AdManager.getContext(), "onBannerCreate:" + placementId);
            if (this.listeners == null) {
                this.listeners = new ArrayList<>();
            }
            if (iAdListener != null && !this.listeners.contains(iAdListener)) {
                this.listeners.add(iAdListener);
            }
            this.key = placementId;
            createBanner(placementId, viewGroup);
        }

        public boolean isShowing() {
            // Because load() makes the view visible, this is also true while a load is in flight,
            // until the loaded or failed callback hides it.
            return this.bannerView != null && this.bannerView.getVisibility() == View.VISIBLE;
        }

        public boolean isLoaded() {
            return this.bannerView != null && this.loaded;
        }

        /**
         * Without a given parent, the context is cast to Activity to find its content view.
         */
        private void createBanner(String placementId, ViewGroup viewGroup) {
            // Without a given parent, the banner goes into the activity's content view.
            ViewGroup parent = viewGroup;
            if (viewGroup == null && AdManager.getContext() != null) {
                parent = ((Activity) AdManager.getContext()).findViewById(android.R.id.content);
            }
            this.container = new LinearLayout(AdManager.getContext());
            this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.bannerView = new ATBannerView(AdManager.getContext());
            this.bannerView.setPlacementId(placementId);
            this.bannerView.setBannerAdListener(this.listener);
            // On a 1080px-wide screen where 1dp is 3px, width is 1080 - 120 = 960 and height is
            // 144, plus the navigation bar height when no parent was given. The 60px left margin
            // then centres the banner: 60 + 960 + 60 = 1080.
            int width = AdManager.getContext().getResources().getDisplayMetrics().widthPixels
                    - ViewUtil.dp2px(AdManager.getContext(), 40);
            int height = ViewUtil.dp2px(AdManager.getContext(), 48);
            int bottomInset = viewGroup == null ? ViewUtil.getNavigationBarHeight(AdManager.getContext()) : 0;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height + bottomInset);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.leftMargin = ViewUtil.dp2px(AdManager.getContext(), 20);
            layoutParams.bottomMargin = 0;
            this.bannerView.setLayoutParams(layoutParams);
            this.container.addView(this.bannerView);
            this.bannerView.setVisibility(View.GONE);
            // The container is attached at creation with the banner hidden, so a later show only
            // needs to change visibility.
            parent.addView(this.container);
        }

        /**
         * A given viewGroup takes over the container from its current parent. The layout is
         * recomputed because the bottom inset depends on whether a viewGroup is passed here, not
         * on how the item was created.
         */
        public void show(ViewGroup viewGroup) {
            if (viewGroup != null) {
                ViewUtil.removeFromParent(this.container);
                viewGroup.addView(this.container);
            }
            if (this.bannerView != null) {
                int width = AdManager.getContext().getResources().getDisplayMetrics().widthPixels
                        - ViewUtil.dp2px(AdManager.getContext(), 40);
                int height = ViewUtil.dp2px(AdManager.getContext(), 48);
                int bottomInset = viewGroup == null ? ViewUtil.getNavigationBarHeight(AdManager.getContext()) : 0;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height + bottomInset);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.leftMargin = ViewUtil.dp2px(AdManager.getContext(), 20);
                layoutParams.bottomMargin = 0;
                this.bannerView.setLayoutParams(layoutParams);
                this.bannerView.setVisibility(View.VISIBLE);
            }
        }

        private void destroyBanner() {
            // Both flags are cleared even when no view exists, so IsAdLoaded and IsADLoading
            // report false after any teardown.
            this.loading = false;
            this.loaded = false;
            if (this.bannerView != null) {
                // Order matters: hide, drop children, detach, then destroy before releasing the
                // reference. The container is detached too: the next load builds a new one.
                this.bannerView.setVisibility(View.GONE);
                this.bannerView.removeAllViews();
                ViewUtil.removeFromParent(this.bannerView);
                this.bannerView.destroy();
                this.bannerView = null;
                ViewUtil.removeFromParent(this.container);
            }
        }

        /**
         * Flags are reset before the view is rebuilt, so a load after a close or failure starts
         * from a clean state.
         */
        public void load(ViewGroup viewGroup) {
            LogUtil.showToast(AdManager.getContext(), "onBannerCallLoad: " + this.key);
            this.loaded = false;
            this.loading = true;
            if (this.bannerView == null) {
                createBanner(this.key, viewGroup);
            }
            this.bannerView.setVisibility(View.VISIBLE);
            // OnAdGroupLoadStart fires before loadAd, so listeners hear of the start before any
            // loaded or failed callback.
            for (IAdListener iAdListener : this.listeners) {
                iAdListener.OnAdGroupLoadStart(this.key);
            }
            this.bannerView.loadAd();
        }

        /**
         * Routing a manual close through the SDK listener gives it the same teardown and OnAdClose
         * notification as a close raised by the SDK.
         */
        public void close() {
            this.listener.onBannerClose(null);
        }
    }
}
