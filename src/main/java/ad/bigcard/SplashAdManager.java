/*
 * Manages app-open ads through AppLovin MAX: a singleton keeps one AdSlot per ad key in a map,
 * creating it on the first LoadAD for that key. LoadAD and ShowAD delegate to the slot, which owns
 * a MaxAppOpenAd, tracks loading, showing and closed flags, and relays every MAX callback to its
 * registered IAdListeners. When a shown ad is hidden, the slot destroys its MaxAppOpenAd, so the
 * next load builds a fresh one.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.manager.AdManager;
import app.util.LogUtil;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

public class SplashAdManager implements iAdModel {

    private final static SplashAdManager instance = new SplashAdManager();

    public static SplashAdManager getInstance() {
       return instance;
    }

    private Map<String, AdSlot > slots = new HashMap<>();

    @Override
    public boolean IsADLoading(String adKey) {
        AdSlot slot = findSlot(adKey);
        // The loading flag is set by AdSlot.load and cleared by onAdLoaded, onAdLoadFailed or
        // release.
        return slot!=null&&slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String adKey) {
        // Before MaxSdk reports initialized, no key counts as loaded, whatever its slot holds.
        if(!MaxSdk.isInitialized())return false;
        AdSlot slot = findSlot(adKey);
        return slot!=null&&slot.isReady();
    }

    @Override
    public boolean IsAdShowing(String adKey) {
        AdSlot slot = findSlot(adKey);
        return slot!=null && slot.showing;
    }

    @Override
    public void LoadAD(String adKey, String customDataJson, ViewGroup container, IAdListener listener) {
        if(!MaxSdk.isInitialized()){
            LogUtil.debugTag("MaxSplashAD","RequireSplash: ");
            if(listener!=null)listener.OnAdFail(adKey,"Max Not Inited");
            return;
        }
        // A key that is ready or still loading is ignored, so repeated calls never start a second
        // request.
        if(IsAdLoaded(adKey) || IsADLoading(adKey))return;

        AdSlot slot = findSlot(adKey);
        if(slot==null){
            // The listener is attached only when the slot is created; a listener passed on a later
            // call for an existing key is not registered.
            slot = new AdSlot(adKey,listener);
            slots.put(adKey,slot);
        }
        slot.load(customDataJson);
    }

    @Override
    public void ShowAD(Activity activity, String adKey, ViewGroup container) {
        // This only logs; IsAdLoaded below returns false in the same case, so nothing is shown.
        if(!MaxSdk.isInitialized()){
            LogUtil.debugTag("MaxSplashAD","RequireRewardVideo: ");
        }
        if(!IsAdLoaded(adKey))return;
        AdSlot slot = findSlot(adKey);
        if(slot!=null){
            slot.show();
        }
    }


    @Override
    public void CloseAD(String adKey) {

    }

    /**
     * Returns null for a key that has never been loaded, which every caller checks.
     */
    public AdSlot findSlot(String adKey){
        if(slots.containsKey(adKey)){
            return slots.get(adKey);
        }
        return null;
    }

    public class AdSlot{

        boolean closed = false;
        String adKey;
        private List<IAdListener> listeners;
        public boolean showing; // 开屏广告正在展示中
        boolean loading = false;
        public boolean loaded = false;  // 开屏广告加载完毕
        public MaxAppOpenAd appOpenAd = null;

        public AdSlot(String adKey, IAdListener listener){
            this.adKey = adKey;
            if(listeners==null)listeners = new ArrayList<>();
            if(listener!=null && !listeners.contains(listener))listeners.add(listener);
        }

        /**
         * Any exception from the SDK readiness check is treated as not ready.
         */
        boolean isReady(){
            try {
                return appOpenAd!=null && appOpenAd.isReady();
            } catch (Exception e) {
                return false;
            }
        }
        /**
         * Does nothing unless the ad is ready; showing stays true until release or
         * onAdDisplayFailed clears it.
         */
        public void show(){
            if(isReady()){
                closed = false;
                showing = true;
                appOpenAd.showAd();
            }
        }
        public void load(String customDataJson){
            LogUtil.debugTag("MaxSplashAD","Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");

            if(isReady()||loading)return;
            // Flags are set before the block passed to runOnUiThread, so a repeat call returns at
            // the guard above.
            loading = true;
            loaded = false;

            // The MaxAppOpenAd is created lazily on the UI thread and reused for later loads until
            // release destroys it.
            AdManager.runOnUiThread(()->{

                if(appOpenAd==null){
                    appOpenAd = new MaxAppOpenAd(adKey, MaxSdk.sdk);
                    appOpenAd.setListener(adListener);
                }

                for (IAdListener listener : listeners) {
                    listener.OnAdGroupLoadStart(adKey);
                }
                appOpenAd.loadAd();

            });
        }
        /**
         * Resets every flag except closed, which guards against a repeated onAdHidden for the show
         * that just ended.
         */
        void release(){
            if(appOpenAd!=null){
                appOpenAd.destroy();
                appOpenAd = null;
            }
            showing = false;
            loaded = false;
            loading = false;
        }

        /**
         * One listener instance per slot, so every callback updates only this slot's flags and
         * notifies only its listeners.
         */
        MaxAdListener adListener = new MaxAdListener(){


            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.showToast(AdManager.getContext(), "onSplashADClicked:" + adKey);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adKey, MaxAdReportFactory.createReport(ad));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                closed = false;
                ThirdAdReportInfo adInfo = MaxAdReportFactory.createReport(ad);

                LogUtil.debugTag("MaxSplashAD","onSplashADAdPlayStart: " + adInfo);
                LogUtil.showToast(AdManager.getContext(), "onSplashADStarted:" + adKey+"\nAdInfo:"+adInfo);

                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adKey,adInfo);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // closed is reset to false by show and onAdDisplayed, so only a repeated hide for
                // the same showing is dropped.
                if(closed){
                    LogUtil.showToast(AdManager.getContext(), "onSplashADClosed:" + adKey + " is Already Closed!");
                    return;
                }

                closed = true;
                LogUtil.showToast(AdManager.getContext(), "onSplashADClosed:" + adKey + " isRewarded:true");
                // Releasing before notifying means a listener that calls LoadAD from OnAdClose
                // finds no ready ad and loading false, so a new MaxAppOpenAd is created and
                // loaded.
                release();

                for (IAdListener listener : listeners) {
                    // The close is always reported with true as its third argument.
                    listener.OnAdClose(adKey, MaxAdReportFactory.createReport(ad),true);
                }

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // The failed display ends this showing: a later onAdHidden for it is a no-op.
                closed = true;
                // Unlike a hide, a failed display keeps the MaxAppOpenAd, so no new one is created
                // on the next load.
                showing = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, error.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtil.debugTag("MaxSplashAD","onSplashADAdFailed() called with: adError = [" + error + "]");
                LogUtil.showToast(AdManager.getContext(),
                        String.format("onSplashADLoadFailure:%s, error:%s, platform[%s]:%s", adKey,error.getMessage(),error.getMediatedNetworkErrorCode(),error.getMediatedNetworkErrorMessage()));

                // loaded stays false here; the next LoadAD passes both guards and retries with the
                // same MaxAppOpenAd.
                loading = false;

                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adKey, error.getMessage());
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.debugTag("MaxSplashAD","onSplashADAdLoaded() called");

                loading = false;
                // Readiness queries go through isReady, not this flag.
                loaded = true;
                LogUtil.showToast(AdManager.getContext(), "onSplashADLoadSuccess:" + adKey);

                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(adKey, MaxAdReportFactory.createReport(ad));
                }

            }
        };
    }


}
