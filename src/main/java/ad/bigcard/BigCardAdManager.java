/*
 * Keeps one native "big card" ad per slot id behind the iAdModel calls, creating each card lazily
 * on the UI thread and reusing it for later loads. A card owns a MaxNativeAdLoader, a full-size
 * LinearLayout container already attached to a parent view, and the loaded MaxNativeAdView, which
 * is added hidden and only made visible by show. The nested listener turns SDK callbacks into
 * state changes (loading, loaded, ad) and passes them on to the card's IAdListener list. The
 * expected order is LoadAD, then ShowAD once IsAdLoaded is true, then CloseAD, which tears the ad
 * down so the slot must be loaded again.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.manager.AdManager;
import app.util.LogUtil;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

public class BigCardAdManager implements iAdModel {


    /**
     * Single shared instance, so the slot map below is shared by every caller.
     */
    private static final BigCardAdManager instance = new BigCardAdManager();
    private Map<String,BigCardAd> bigCardAds = new HashMap<>();


    public static BigCardAdManager getInstance() {
        return instance;
    }

    @Override
    public void CloseAD(String slotId) {
        // Closing is skipped while the SDK is not initialized; otherwise it runs on the UI thread
        // and only acts on a card whose view is visible.
        if(!MaxSdk.isInitialized()){
            return;
        }
        AdManager.runOnUiThread(()->{
            BigCardAd bigCardAd = getAd(slotId);
            if(bigCardAd != null){
                if(bigCardAd.isShowing()){
                    bigCardAd.close();
                }
            }
        });
    }

    @Override
    public boolean IsADLoading(String slotId) {
        BigCardAd bigCardAd = getAd(slotId);
        // Unlike IsAdLoaded, this does not check SDK initialization; it reads the flag set by load
        // and cleared by the loaded, failed and destroy paths.
        return bigCardAd != null && bigCardAd.loading;
    }

    @Override
    public boolean IsAdLoaded(String slotId) {
        if(!MaxSdk.isInitialized()){
            return false;
        }
        BigCardAd bigCardAd = getAd(slotId);
        // Ready needs a stored ad as well as the loaded flag; destroy clears ad, so an expired,
        // failed or closed card reports false even though loaded stays true.
        return bigCardAd != null && bigCardAd.isReady();
    }

    @Override
    public boolean IsAdShowing(String slotId) {
        BigCardAd bigCardAd = getAd(slotId);
        return bigCardAd != null && bigCardAd.isShowing();
    }

    @Override
    public void LoadAD(String slotId, String customDataJson, ViewGroup contentParent, IAdListener adListener) {

        if(!MaxSdk.isInitialized()){
            LogUtil.debugTag("MaxBigCardAD","RequireBigCard: ");
            if(adListener != null){
                adListener.OnAdFail(slotId, "Max Not Inited");
            }
            return;
        }

        // A request for a slot that is ready or already loading is dropped, including its
        // adListener.
        if(IsAdLoaded(slotId) || IsADLoading(slotId)){
            return;
        }

        AdManager.runOnUiThread(() -> {
            BigCardAd bigCardAd = getAd(slotId);
            // The listener is only registered when the card is first created; later LoadAD calls
            // for an existing slot reuse the card and its original listeners.
            if(bigCardAd == null){
                bigCardAd = new BigCardAd(slotId,contentParent,adListener);
                bigCardAds.put(slotId,bigCardAd);
            }
            bigCardAd.load(contentParent);

        });
    }

    @Override
    public void ShowAD(Activity activity,final String slotId, final ViewGroup contentParent) {
        if(!MaxSdk.isInitialized()){
            // This only logs the uninitialized state; IsAdLoaded below then returns false, so
            // nothing is shown.
            LogUtil.debugTag("MaxBigCardAD","RequireInterstitial: ");
        }
        if(!IsAdLoaded(slotId)){
            return;
        }
        AdManager.runOnUiThread(() -> {
            BigCardAd bigCardAd = getAd(slotId);
            // A card whose view is already visible is left alone, so repeated ShowAD calls do not
            // repeat the impression callback.
            if(bigCardAd != null && !bigCardAd.isShowing()){
                bigCardAd.show(contentParent);
            }
        });

    }

    /**
     * Returns null for a slot that was never loaded; entries are never removed, so a closed card
     * stays here and is reused by the next load.
     */
    public BigCardAd getAd(String slotId) {
        if(bigCardAds.containsKey(slotId)){
            return bigCardAds.get(slotId);
        }
        return null;
    }

    public class BigCardAd{

        private int adWidth;
        private int adHeight;

        public MaxNativeAdView adView;
        public String slotId;
        public MaxNativeAdLoader adLoader;
        public MaxAd ad;
        private MaxAd lastAd;
        private LinearLayout container;

        /**
         * Package-private so the outer manager can read loading directly.
         */
        boolean loading = false;
        boolean loaded = false;

        private BigCardListener listener = new BigCardListener();
        private List<IAdListener> listeners;


        public BigCardAd(String slotId,ViewGroup contentParent,IAdListener adListener){

            // listeners has no initializer, so it is always null here and each card gets its own
            // list.
            if(listeners == null){
                listeners = new ArrayList<>();
            }
            if(adListener != null && !listeners.contains(adListener)){
                listeners.add(adListener);
            }

            this.slotId = slotId;
            create(contentParent);
        }



        public void load(ViewGroup contentParent){
            LogUtil.debug(AdManager.getContext(),"onBigCardCallLoad:" + this.slotId);
            this.loaded = false;
            this.loading = true;
            // A new card has no ad yet, so the loader and container built in the constructor are
            // replaced once more here; after a destroy this also rebuilds them.
            if(ad == null){
                create(contentParent);
            }
            for(IAdListener adListener:this.listeners){
                adListener.OnAdGroupLoadStart(this.slotId);
            }
            adLoader.loadAd();
        }

        public boolean isShowing(){
            return this.adView != null && this.adView.getVisibility() == View.VISIBLE;
        }

        public boolean isReady(){
            return ad != null && loaded;
        }

        public void create(ViewGroup contentParent){
            LogUtil.debug(AdManager.getContext(),"onBigCardCreate:" + this.slotId);
            // A card made again gives up its former loader and container.
            if(this.adLoader != null){
                this.adLoader.destroy();
            }
            // The old container is detached before the new one is added, so a card keeps only one
            // container in the view tree.
            ViewUtil.removeFromParent(this.container);
            ViewGroup parent = contentParent;
            // With no parent given, the container goes into the activity's content view; this
            // needs the manager's context to be an Activity.
            if(contentParent == null && AdManager.getContext() != null){
                parent = ((Activity) AdManager.getContext()).findViewById(android.R.id.content);
            }

            this.adLoader = new MaxNativeAdLoader(slotId, MaxSdk.sdk, AdManager.getContext());
            adLoader.setNativeAdListener(listener);

            this.container = new LinearLayout(AdManager.getContext());
            this.container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

            //根据屏幕宽度计算适应宽度
            int screenWidth = AdManager.getContext().getResources().getDisplayMetrics().widthPixels - ViewUtil.dp2px(AdManager.getContext(),40);
            adWidth = screenWidth;
            float rate = 11.0f / 16.0f;
            // Height is 11/16 of the width; for example, if the screen is 1080 px and 40 dp
            // converts to 120 px, the width is 960 and the height is (int)(960 * 0.6875) = 660.
            adHeight = (int) (screenWidth * rate);
            // When the card sits in the activity content view, the status bar height is added on
            // top.
            if(contentParent == null){
                adHeight += ViewUtil.getStatusBarHeight(AdManager.getContext());
            }
            parent.addView(this.container);

        }

        public void show(ViewGroup contentParent){

            // A non-null parent receives the existing container; with null, the container stays
            // where create put it.
            if(contentParent != null) {
                ViewUtil.removeFromParent(this.container);
                contentParent.addView(this.container);
            }

            if(adView != null){
                adView.setVisibility(View.VISIBLE);
            }

            // An impression is reported on every show while an ad is held.
            if(this.ad != null) {
                listener.notifyImpression(ad);
            }

        }

        private void destroy(){
            this.loading = false;
            // The loader destroys the ad only when a view came with it; the ad reference is
            // cleared either way, which makes isReady false.
            if(this.ad != null){
                if(this.adView != null){
                    this.adLoader.destroy(this.ad);
                }
                this.ad= null;
            }
            // The view object is kept but hidden and emptied, so isShowing turns false while
            // adView stays non-null.
            if(this.adView != null){
                this.adView.setVisibility(View.GONE);
                this.adView.removeAllViews();
            }
        }

        public void close(){
            // Passes null when the ad was already destroyed; notifyClose then falls back to the
            // last clicked or shown ad.
            listener.notifyClose(this.ad);
        }

        public class BigCardListener extends MaxNativeAdListener {


            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                // Remembered so a later close can still report this ad after the ad field is
                // cleared.
                lastAd = ad;
                LogUtil.debug(AdManager.getContext(),"onBigCardClicked:" + slotId);
                for(IAdListener adListener:listeners){
                    adListener.OnAdClick(slotId, MaxAdReportFactory.createReport(ad));
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                // An expired ad is torn down like a closed one but without telling listeners, so
                // the slot reads as not ready until it is loaded again.
                super.onNativeAdExpired(ad);
                //此处也需要销毁旧的native

                destroy();
            }

            @Override
            public void onNativeAdLoadFailed(String s, MaxError maxError) {

                LogUtil.debug(AdManager.getContext(),"onBigCardFailed:" + slotId + ",msg:" + maxError.getMessage());
                // Cleared before the listeners run, so they already see the slot as not loading.
                loading = false;
                for(IAdListener adListener:listeners){
                    adListener.OnAdFail(slotId, maxError.getMessage());
                }
                destroy();
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {

                super.onNativeAdLoaded(maxNativeAdView, maxAd);
                LogUtil.debug(AdManager.getContext(),"onBigCardLoaded:" + slotId);
                ad = maxAd;
                loading = false;
                loaded = true;
                adView = maxNativeAdView;

                // Uses the size computed in create; with the width reduced by 40 dp and a 20 dp
                // left margin, the view sits horizontally centered.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(adWidth,adHeight);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.leftMargin = ViewUtil.dp2px(AdManager.getContext(),20);
                layoutParams.bottomMargin = 0;

                adView.setLayoutParams(layoutParams);
                container.addView(adView);
                // Added hidden, so the ad only appears when show makes it visible.
                adView.setVisibility(View.GONE);


                for(IAdListener adListener:listeners){
                    if(adListener != null) {
                        adListener.OnAdLoad(slotId, MaxAdReportFactory.createReport(maxAd));
                    }
                }

            }

            public void notifyImpression(MaxAd ad) {
                lastAd = ad;
                LogUtil.debug(AdManager.getContext(),"onBigCardShow:" + slotId);
                for(IAdListener adListener:listeners){
                    adListener.OnAdImpression(slotId, MaxAdReportFactory.createReport(ad));
                }
            }

            public void notifyClose(MaxAd ad) {
                if(ad == null){
                    ad = lastAd;
                }
                LogUtil.debug(AdManager.getContext(),"onBigCardClose:" + slotId);
                // Destroy runs before listeners hear the close, so inside OnAdClose the card
                // already reports not ready and not showing.
                destroy();
                for(IAdListener adListener:listeners){
                    // The report is null only when neither the current nor the last ad is known.
                    adListener.OnAdClose(slotId,ad == null ? null : MaxAdReportFactory.createReport(ad), false);
                }
            }
        }
    }


}
