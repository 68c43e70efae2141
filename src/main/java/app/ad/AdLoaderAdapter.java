/*
 * Wraps one ad placement for a given ad type. It resolves the ad library from the placement id and
 * routes load, show, close and status queries to the ad model that AdManager holds for that
 * library and type. When loading, the adapter passes itself as the listener, so the model's
 * callbacks come back here. Each callback clears the loading flag on load, failure or close, then
 * goes on to the caller's listener.
 */
package app.ad;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.manager.AdManager;
import app.util.LogUtil;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.loader.IAdLoader;
import t.sdk.tp.logic.model.ADConstant;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

public class AdLoaderAdapter implements IAdListener, IAdLoader {
    protected TpAdType adType;
    protected AdLibType libType;
    protected IAdListener listener;
    protected boolean loading;
    protected String placementId;

    /**
     * The id is split on "@": "X@123" takes its library from ADConstant.getLibType("X") and uses
     * "123" as the placement. An id without "@" means TopOn, with the whole id as the placement.
     * Any part after a second "@" is dropped.
     */
    public AdLoaderAdapter(String pId, TpAdType adType, IAdListener listener) {
        this.adType = adType;
        String[] parts = pId.split("@");
        this.libType = parts.length == 1 ? AdLibType.TopOn : ADConstant.getLibType(parts[0]);
        this.placementId = parts.length == 1 ? pId : parts[1];
        this.listener = listener;
    }

    /**
     * The model is looked up again on every call instead of being kept. So each public method
     * checks it for null and does nothing, or answers false, when no model is registered for this
     * library and type.
     */
    private iAdModel getAdModel() {
        return AdManager.getAdModel(this.libType, this.adType);
    }

    @Override
    public void Close(Activity activity) {
        if (getAdModel() != null) {
            getAdModel().CloseAD(this.placementId);
        }
    }

    @Override
    public boolean IsAdShowing() {
        return getAdModel() != null && getAdModel().IsAdShowing(this.placementId);
    }

    @Override
    public void Load(String customDataJson, ViewGroup unitContainer) {
        if (getAdModel() != null) {
            // Passing this, not the outer listener, is what lets the adapter see the model's
            // results before forwarding them.
            getAdModel().LoadAD(this.placementId, customDataJson, unitContainer, this);
        }
    }

    @Override
    public void OnAdClick(String adId, ThirdAdReportInfo thirdAdReportInfo) {
        this.listener.OnAdClick(adId,thirdAdReportInfo);
    }

    @Override
    public void OnAdClose(String adId, ThirdAdReportInfo thirdAdReportInfo, boolean rewarded) {
        this.loading = false;
        listener.OnAdClose(adId, thirdAdReportInfo, rewarded);
    }

    @Override
    public void OnAdFail(String platformId, String errMessage) {
        LogUtil.debug(getClass().getSimpleName() + " OnAdFail:" + platformId);
        this.loading = false;
        listener.OnAdFail(platformId,errMessage);
    }

    @Override
    public void OnAdGroupLoadStart(String platformId) {
        listener.OnAdGroupLoadStart(platformId);
    }

    @Override
    public void OnAdImpression(String adId, ThirdAdReportInfo thirdAdReportInfo) {
        this.listener.OnAdImpression(adId,thirdAdReportInfo);
    }

    @Override
    public void OnAdLoad(String adId, ThirdAdReportInfo thirdAdReportInfo) {
        LogUtil.debug(getClass().getSimpleName() + " OnAdLoad:" + adId);
        this.loading = false;
        listener.OnAdLoad(adId, thirdAdReportInfo);
    }

    @Override
    public void OnReward(String adId, ThirdAdReportInfo thirdAdReportInfo) {
        listener.OnReward(adId, thirdAdReportInfo);
    }

    @Override
    public void Show(Activity activity, ViewGroup unitContainer) {
        if (getAdModel() != null) {
            getAdModel().ShowAD(activity, this.placementId, unitContainer);
        }
    }

    @Override
    public boolean isLoaded() {
        return getAdModel() != null && getAdModel().IsAdLoaded(this.placementId);
    }
}
