/*
 * Loads and shows native ads in a fixed-size box, keeping one MrecSlot per placement id in a map
 * behind a single shared instance. LoadAD creates or reuses a slot on the UI thread. Creating a
 * slot builds an ATNative loader and a hidden view container attached to a parent view; its
 * network listener then marks the slot loaded and notifies the registered IAdListeners. ShowAD
 * works only after that load succeeds: it attaches the container, makes the view visible, renders
 * the ad and hooks up the event and dislike listeners. Closing, whether by CloseAD or the ad's own
 * close button, runs through the dislike listener, which resets the slot so the next load rebuilds
 * its view and loader.
 */
package ad.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.manager.AdManager;
import app.util.LogUtil;
import t.sdk.api.R;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

public class MrecAdManager implements iAdModel {
    /**
     * Log tag, used when LoadAD or ShowAD is called before AdManager is ready.
     */
    public final static String TAG = "rr000O0000Oo0";
    private final static MrecAdManager INSTANCE;
    /**
     * Keyed by placement id. Entries are added only inside UI-thread callbacks and are never
     * removed here, so a slot that has been reset is reused by the next load. The Is* queries read
     * the map from the caller's thread.
     */
    private Map<String, MrecSlot> slots = new HashMap<>();

    static {
        INSTANCE = new MrecAdManager();
    }

    public static MrecAdManager getInstance() {
        return INSTANCE;
    }


    @Override
    public void CloseAD(String AdUnitId) {
        // Closes only a visible slot. A slot that is loaded but not yet shown is left as it is.
        AdManager.runOnUiThread(() -> {
            MrecSlot slot = findSlot(AdUnitId);
            if (slot != null && slot.isShowing()) {
                slot.close();
            }
        });
    }


    @Override
    public boolean IsADLoading(String placementid) {
        MrecSlot slot = findSlot(placementid);
        // True from loadAd until the network listener reports success or failure, or until reset
        // clears it.
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String AdUnitId) {
        MrecSlot slot = findSlot(AdUnitId);
        // Both the ad and the loaded flag must be set. reset nulls the ad, so a closed slot
        // reports not loaded even though the flag stays true.
        return slot != null && slot.isLoaded();
    }

    @Override
    public boolean IsAdShowing(String AdUnitId) {
        MrecSlot slot = findSlot(AdUnitId);
        return slot != null && slot.isShowing();
    }

    @Override
    public void LoadAD(String AdUnitId, String customDataJson, ViewGroup adContainer, IAdListener callbackCustom) {
        // Only logs; the load still goes ahead.
        if(!AdManager.isReady()){
            LogUtil.debugTag(TAG,"RequireMrec: ");
        }

        // These early returns on the caller's thread avoid posting work when a load is already
        // done or pending.
        if (IsAdLoaded(AdUnitId)) {
            return;
        }

        if (IsADLoading(AdUnitId)) {
            return;
        }
        AdManager.runOnUiThread(() -> {
            // Checked again here: a call from another thread may have started a load meanwhile.
            if (IsAdLoaded(AdUnitId) || IsADLoading(AdUnitId)) {
                return;
            }
            MrecSlot slot = findSlot(AdUnitId);
            if (slot == null) {
                // The listener is registered only when the slot is first created. A later LoadAD
                // for the same id with a different callbackCustom does not add that callback.
                slot = new MrecSlot(AdUnitId, adContainer, callbackCustom);
                slots.put(AdUnitId, slot);
            }
            slot.loadAd(adContainer);
        });
    }

    @Override
    public void ShowAD(Activity activity, String AdUnitId, ViewGroup adContainer) {
        if(!AdManager.isReady()){
            LogUtil.debugTag(TAG,"RequireMrec: ");
        }
        // Show requires a completed load; otherwise nothing is posted.
        if (!IsAdLoaded(AdUnitId)) {
            return;
        }
        AdManager.runOnUiThread(() -> {
            MrecSlot slot = findSlot(AdUnitId);
            // Skipping a visible slot avoids binding and rendering the same ad twice.
            if (slot != null && !slot.isShowing()) {
                slot.show(adContainer);
            }

        });

    }

    /**
     * Returns null for an id that has never been loaded.
     */
    public MrecSlot findSlot(String AdUnitId) {
        if (slots.containsKey(AdUnitId)) {
            return slots.get(AdUnitId);
        }
        return null;
    }


     /**
      * Per-placement state: the loader, the view, the loading and loaded flags, and the listeners.
      * The order is constructor (which calls create), then loadAd, then the network callback, then
      * show, and finally reset on close or failure.
      */
     public class MrecSlot {
        public ATNativeAdView adView;
        public ATNative nativeLoader;
        public NativeAd nativeAd;
        public String placementId;
        boolean loading = false;
        boolean loaded = false;
        private int width;
        private int height;
        private ConstraintLayout container;
        private List<IAdListener> listeners;
        /**
         * Last info from a click or impression, used as the fallback when close arrives without
         * info.
         */
        private ATAdInfo adInfo;
        private ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {

            // Shared by SDK load failures and a null ad. Listeners are told first, then reset
            // tears down the view so the next load starts fresh.
            private void fail(String message) {
                LogUtil.showToast(AdManager.getContext(),"onMrecFailed:"+placementId+",msg:"+message);
                loading = false;
                for (IAdListener listen : listeners) {
                    listen.OnAdFail(placementId,message);
                }
                reset();
            }

            @Override
            public void onNativeAdLoadFail(AdError error) {
                fail(error.getDesc());
            }

            @Override
            public void onNativeAdLoaded() {
                LogUtil.showToast(AdManager.getContext(),"onMrecLoaded:"+placementId);
                // The loaded ad is fetched from the loader here; a null result is treated as a
                // failure.
                nativeAd = nativeLoader.getNativeAd();
                loading = false;
                if (nativeAd == null) {
                    fail("NativeAd is null");
                    return;
                }
                loaded = true;
                for (IAdListener listen : listeners) {
                    if(listen!=null) {
                        listen.OnAdLoad(placementId, AdReportMapper.toReportInfo( nativeAd.getAdInfo()));
                    }
                }
            }

        };
        private ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo) {
                // close() always passes null, so this falls back to the stored info. If there was
                // no click or impression, listeners receive null report info.
                if(adInfo==null){
                    adInfo=MrecSlot.this.adInfo;
                }
                LogUtil.showToast(AdManager.getContext(),"onMrecClose:"+placementId);
                // Reset runs before notifying, so listeners already see the slot as neither loaded
                // nor showing.
                reset();
                for (IAdListener listen : listeners) {
                    listen.OnAdClose(placementId,adInfo==null?null:AdReportMapper.toReportInfo(adInfo),false);
                }
            }
        };
        private ATNativeEventListener eventListener = new ATNativeEventListener() {

            /**
             *  Callback when an Ad is clicked.
             *
             * @param view nativeAdView
             * @param adInfo Detailed information of ads
             */
            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                // Stored for the close callback's fallback.
                MrecSlot.this.adInfo=adInfo;
                LogUtil.showToast(AdManager.getContext(),"onMrecClicked:"+placementId);
                for (IAdListener listen :listeners) {
                    listen.OnAdClick(placementId, AdReportMapper.toReportInfo(adInfo));
                }

            }

            /**
             * Callback when an Ad is shown.
             *
             * @param view nativeAdView
             * @param adInfo Detailed information of ads
             */
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                MrecSlot.this.adInfo=adInfo;
                LogUtil.showToast(AdManager.getContext(),"onMrecShow:"+placementId);
                for (IAdListener listen : listeners) {
                    listen.OnAdImpression(placementId, AdReportMapper.toReportInfo(adInfo));
                }

            }

            /**
             * The Ad starts playing the video.
             *
             * @param view nativeAdView
             */
            @Override
            public void onAdVideoStart(ATNativeAdView view) {

            }

            /**
             * The Ad progress of video playback.
             *
             * @param view nativeAdView
             * @param i Progress of video playback
             */
            @Override
            public void onAdVideoProgress(ATNativeAdView view, int i) {

            }

            /**
             * End of Ad video playback.
             *
             * @param view nativeAdView
             */
            @Override
            public void onAdVideoEnd(ATNativeAdView view) {

            }
        };

        public MrecSlot(String placementId, ViewGroup adContainer, IAdListener callbackCustom) {

            // Registers the callback once. The create call below builds and attaches the hidden
            // container at construction, before any load is requested.
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (callbackCustom != null && !listeners.contains(callbackCustom)) {
                listeners.add(callbackCustom);
            }

            this.placementId = placementId;
            create(adContainer);
        }

        public boolean isShowing() {
            // create and loadAd both set the view to GONE, so a loaded slot reports not showing
            // until show makes it visible.
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }

        public void loadAd(ViewGroup adContainer) {
            LogUtil.showToast(AdManager.getContext(),"onMrecCallLoad:"+placementId);
            loaded=false;
            loading = true;
            // adView is null after a reset. create then builds a new view and a new ATNative
            // loader bound to this slot's network listener.
            if(adView==null){
                create(adContainer);
            }
            // 先隐藏等加载完成是再弹出
            adView.setVisibility(View.GONE);
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(placementId);
            }
            // Passes the pixel size computed in create, so the request matches the box the view
            // was sized to.
            Map<String, Object> localMap = new HashMap<>();
            localMap.put("key_width", width);
            localMap.put("key_height", height);
            nativeLoader.setLocalExtra(localMap);
            // The result arrives asynchronously through networkListener.
            nativeLoader.makeAdRequest();
        }

        public boolean isLoaded() {
            return nativeAd != null&&loaded;
        }

        public void create(ViewGroup adContainer) {
            LogUtil.showToast(AdManager.getContext(),"onMrecCreate:"+placementId);
            // Without a container, the content view is used. This casts the AdManager context to
            // Activity, so that context must be an Activity on this path.
            ViewGroup parent = adContainer;
            if (adContainer == null) {
                if (AdManager.getContext() != null) {
                    parent = ((Activity) AdManager.getContext()).findViewById(android.R.id.content);
                }
            }

            nativeLoader = new ATNative(AdManager.getContext(), placementId, networkListener);
            container = (ConstraintLayout) ViewUtils.layoutId2View(R.layout.layout_mrec);
            adView = container.findViewById(R.id.native_root);
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // For example, with a 1080 px wide screen and dp2px returning 110, width is 970 and
            // height is (int)(970 * 11 / 16) = 666. If the status bar height is 63, the height
            // becomes 729 when no container was given.
            width = AdManager.getContext().getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(AdManager.getContext(), 40);
            // 16:11 aspect ratio; without a container the extra bar height is added
            height =  (int) (width * 11f / 16f) +(adContainer==null?ViewUtil.getStatusBarHeight(AdManager.getContext()):0);
            // Resize
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) adView.getLayoutParams();
            lp.width = width;
            lp.height = height;

            adView.setLayoutParams(lp);
            // The view starts hidden while the container is already in the view hierarchy; show
            // makes it visible.
            adView.setVisibility(View.GONE);
            parent.addView(container);
        }

        public void show(ViewGroup adContainer) {
            if (adContainer != null) {
                // Moves the container from the parent chosen in create into the given one. With
                // null, it stays where create attached it.
                ViewUtil.removeFromParent(container);
                adContainer.addView(container);
            }
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            if (nativeAd != null) {
                // Listeners are attached only at show, so clicks, impressions and the close button
                // are reported only for a shown ad.
                nativeAd.setNativeEventListener(eventListener);
                nativeAd.setDislikeCallbackListener(dislikeListener);
                ATNativePrepareInfo nativePrepareInfo=new ATNativePrepareInfo();

                ConstraintLayout nativeInfoLayout=this.adView.findViewById(R.id.native_info_root);
                // For a self-rendered ad, the material is bound into the info layout, which is
                // then rendered and given a visible close button. For an express ad, the info
                // layout is hidden and the SDK renders into adView alone.
                if(!nativeAd.isNativeExpress()) {
                    TopOnHelper.bindNativeAdView(AdManager.getContext(),nativeAd.getAdMaterial(), nativeInfoLayout, nativePrepareInfo);
                    nativeAd.renderAdContainer(adView, nativeInfoLayout);
                    AppCompatImageButton imageButton= nativeInfoLayout.findViewById(R.id.btn_close);
                    if(imageButton!=null) {
                        imageButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    nativeInfoLayout.setVisibility(View.GONE);
                    nativeAd.renderAdContainer(adView, null);
                }
                adView.setBackgroundColor(Color.WHITE);
                // Prepare runs last, after rendering, using the prepare info filled by
                // bindNativeAdView; for express ads that info stays empty.
                nativeAd.prepare(adView, nativePrepareInfo);
            }
        }


        private void reset() {
            loading = false;
            // The ad is cleared from the view before it is destroyed. The loaded flag is left as
            // it is, but isLoaded still turns false because nativeAd becomes null.
            if (nativeAd != null) {
                if (adView != null) {
                    nativeAd.clear(adView);
                }
                nativeAd.destory();
                nativeAd = null;
            }
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
                // With adView null, the next loadAd() calls create() again to build a new view and
                // loader, so this container is detached.
                adView.destory();
                adView = null;
                ViewUtil.removeFromParent(container);
            }
        }

        public void close() {
            // Manual close reuses the close-button path, so both report OnAdClose with false and
            // both reset the slot.
            dislikeListener.onAdCloseButtonClick(adView,null);
        }
    }
}
