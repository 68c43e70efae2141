/*
 * Groups several AdGroup2 managers, one per entry of a remote config map, and presents them to
 * callers as one IGroupMgr. The constructor sorts each entry's ad keys by price before building
 * its child. Load passes the highest CPM among already loaded children to every child as a floor,
 * and Show displays the highest-CPM loaded ad. SetListener makes this object each child's
 * listener, so child callbacks return here to be logged and forwarded. Load-start and load are
 * forwarded once per Load, and failure is forwarded only after every child key is marked failed.
 */
package ad.group;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ad.group2.AdGroup;
import ad.group2.AdGroup2;

import app.remote.RemoteConfigHolder;

import app.util.CommonUtil;
import app.util.GsonHelper;
import app.util.LogUtil;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.group.IGroupMgr;
import t.sdk.tp.logic.model.AdGroupInfo;

/**
 * 广告组管理类
 */

public class AdLogicGroup implements IGroupMgr, ITpAdListener {
    /**
     * Outer listener that receives the filtered callbacks; it is null until SetListener is called.
     */
    private ITpAdListener listener;

    /**
     * Latch cleared by Load so that only the first OnAdGroupLoadStart of a load is forwarded.
     */
    private boolean groupLoadStarted;
    /**
     * Latch cleared by Load so that only the first OnAdLoad of a load is forwarded.
     */
    private boolean adLoadNotified;
    /**
     * Children keyed by the group names of the config map; as a HashMap, its iteration order in
     * Load, Show and logging is unspecified.
     */
    private HashMap<String, IGroupMgr> groupMgrs;
    private String groupName;
    /**
     * Per-child failure flags for the current load: false after resetKeyStatus, true once OnAdFail
     * reports that key.
     */
    private HashMap<String, Boolean> keyStatus = new HashMap<>();

    public AdLogicGroup(String key, Map.Entry<String, Map<String, RemoteInfo>> stringMapEntry) {
        this.groupName = key;
        groupMgrs = new HashMap<>();

        Map<String, RemoteInfo> mapGroup = stringMapEntry.getValue();

        //排序 这里做一个排序 将key按照价格从高到低排列
        for (Map.Entry<String, RemoteInfo> mapEntry : mapGroup.entrySet()) {
            String adGroupName = mapEntry.getKey();
            RemoteInfo remote = mapEntry.getValue();

            ArrayList<AdGroupInfo> adGroupKeys = remote.adGroupKeys;

            //从大到小排列
            Collections.sort(adGroupKeys, (o1, o2) -> (int) ((o2.price - o1.price) * 100000));
            // Each child also receives this group's name and the fusing info looked up under its
            // own name in the remote config.
            AdGroup2 adGroup2 = new AdGroup2(adGroupName, key, adGroupKeys, remote, RemoteConfigHolder.getConfig().GetFusingInfo(adGroupName));
            groupMgrs.put(adGroupName, adGroup2);

        }
    }



    @Override
    public void Close(Activity pActivity) {
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                groupMgr.Close(pActivity);
            }
        }
    }

    @Override
    public void Load(ViewGroup adContainer, String customDataJson, double newPrice) {
        // Floor price is the highest CPM among children already holding a loaded ad, or 0 if none;
        // children loaded at 3.2 and 1.8 give every child a floor of 3.2.
        double maxPrice = 0;
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                AdGroup adGroup = groupMgr.GetLoadedMVP();
                if (adGroup != null) {
                    double price = adGroup.getCpm();
                    if (price > maxPrice) {
                        maxPrice = price;
                    }
                }
            }
        }

        // Flags and failure status are reset before any child starts, so callbacks raised during
        // the child Load calls count toward this load.
        adLoadNotified = false;

        groupLoadStarted = false;
        //清除成功失败标志
        resetKeyStatus();
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                groupMgr.Load(adContainer, customDataJson, maxPrice);
            }
        }
    }

    /**
     * 广告组开始加载 每次加载只回调一次
     */
    @Override
    public void OnAdGroupLoadStart(String pType, String pGroupName) {
        // Later starts are dropped until the next Load resets the flag; a null pGroupName is
        // forwarded as an empty string.
        if (groupLoadStarted) {
            return;
        }
        String vendorName = pGroupName;
        if (vendorName == null) {
            vendorName = "";
        }
        logEvent("OnAdGroupLoadStart",pType,null,null);
        if (listener != null) {
            listener.OnAdGroupLoadStart(pType, vendorName);
        }

        groupLoadStarted = true;
    }

    @Override
    public void OnAdLoad(String placementId, String pType, String logData) {
        // Only the first child to load is reported per Load; other children may still finish
        // loading and can be chosen by Show.
        if (adLoadNotified) {
            return;
        }
        logEvent("OnAdLoad", pType, logData,null);
        if (listener != null) {
            listener.OnAdLoad(placementId, pType, logData);
        }

        adLoadNotified = true;
    }

    @Override
    public void OnAdFail(String key, String groupName, String errCode) {
        //只处理本组的失败
        if (!groupName.equals(this.groupName)) {
            // Callbacks for other group names are dropped, and groupName must be non-null here.
            return;
        }

        logEvent("OnAdFail", key, null,errCode);
        setKeyStatus(key, true);
        //是不是全部网络都失败了
        if (isAllFailed()) {
            logEvent("OnAdFailAll", key, null, errCode);
            listener.OnAdFail(key, groupName, errCode);
        }
    }

    @Override
    public void OnAdClick(String placementId, String pType, String logData) {
        logEvent("OnAdClick", pType, logData,null);
        if (listener != null) {
            listener.OnAdClick(placementId, pType, logData);
        }
    }

    @Override
    public void OnAdImpression(String placementId, String pType, String logData) {
        logEvent("OnAdImpression", pType, logData,null);
        if (listener != null) {
            listener.OnAdImpression(placementId, pType, logData);
        }
    }

    @Override
    public void OnAdClose(String placementId, String pType, String logData, boolean isReward) {
        logEvent("OnAdClose", pType, logData,null);
        if (listener != null) {
            listener.OnAdClose(placementId, pType, logData, isReward);
        }
    }

    @Override
    public void OnReward(String placementId, String pType, String logData) {
        logEvent("OnReward", pType, logData,null);
        if (listener != null) {
            listener.OnReward(placementId, pType, logData);
        }
    }

    @Override
    public void SetListener(ITpAdListener pListener) {
        listener = pListener;

        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                // Children report to this object rather than to pListener, so their callbacks pass
                // through the latches and failure tracking here.
                groupMgr.SetListener(this);
            }
        }
    }

    @Override
    public void Show(Activity pActivity, ViewGroup adContainer) {
        // Highest CPM wins; on equal CPM the child met first in map order is kept because the
        // comparison is strict, and nothing is shown if no child is loaded.
        AdGroup bestAdEntry = null;
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                AdGroup adGroup = groupMgr.GetLoadedMVP();
                if (adGroup != null) {
                    if (bestAdEntry == null) {
                        bestAdEntry = adGroup;
                    } else if (adGroup.getCpm() > bestAdEntry.getCpm()) {
                        bestAdEntry = adGroup;
                    }
                }
            }
        }

        if (bestAdEntry != null) {
            bestAdEntry.Show(pActivity, adContainer);
        }
    }

    @Override
    public boolean isLoaded() {
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            // True as soon as any one child reports loaded.
            if (groupMgr != null && groupMgr.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AdGroup GetLoadedMVP() {
        // This group returns no single ad; the best child ad is picked in Show and getMaxPrice
        // instead.
        return null;
    }

    @Override
    public boolean isAdShowing() {
        return false;
    }

    /**
     * Writes one line per child for debugging, either name=formatted CPM or name=none.
     */
    public void logGroupPrices() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                AdGroup adGroup = groupMgr.GetLoadedMVP();
                if (adGroup != null) {
                    double price = adGroup.getCpm();
                    stringBuilder.append("\n");
                    stringBuilder.append(mgrEntry.getKey());
                    stringBuilder.append("=");
                    stringBuilder.append(CommonUtil.formatPrice(price));
                } else {
                    stringBuilder.append("\n");
                    stringBuilder.append(mgrEntry.getKey());
                    stringBuilder.append("=none");
                }
            }
        }

        LogUtil.debug("AdGroup[" + groupName + "] GroupPrice\n" + stringBuilder);
    }

    //广告链接是否全部加载失败
    public boolean isAllFailed() {
        // An empty map yields true; keys added by OnAdFail that resetKeyStatus did not seed are
        // checked too.
        for (boolean status : keyStatus.values()) {
            if (!status) {
                return false;
            }
        }
        return true;
    }

    public void resetKeyStatus() {
        if (keyStatus != null) {
            keyStatus.clear();
        }
        // Reseeds one false entry per child name, so after a reset isAllFailed is false unless
        // there are no children.
        for (Map.Entry<String, IGroupMgr> group : this.groupMgrs.entrySet()) {
            setKeyStatus(group.getKey(), false);
        }
    }

    private void setKeyStatus(String key, boolean status) {
        keyStatus.put(key, status);
    }

    public double getMaxPrice() {
        // Same computation as the floor in Load: the highest loaded CPM, or 0 when nothing is
        // loaded.
        double maxPrice = 0;
        for (Map.Entry<String, IGroupMgr> mgrEntry : groupMgrs.entrySet()) {
            IGroupMgr groupMgr = mgrEntry.getValue();
            if (groupMgr != null) {
                AdGroup adGroup = groupMgr.GetLoadedMVP();
                if (adGroup != null) {
                    double price = adGroup.getCpm();
                    if (price > maxPrice) {
                        maxPrice = price;
                    }
                }
            }
        }
        return maxPrice;
    }

    private void logEvent(String eventName, String key, String logData,String error) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AdLogicGroup[").append(groupName).append("]: ").append(eventName);
        if (!CommonUtil.isEmpty(key)) {
            stringBuilder.append("\nkey = [").append(key).append("] ");
        }
        if (!CommonUtil.isEmpty(logData)) {
            // logData is parsed as JSON into ThirdAdReportInfo so that its format, mediation,
            // network and CPM fields can be printed.
            ThirdAdReportInfo thirdAdReportInfo = GsonHelper.fromJson(logData, ThirdAdReportInfo.class);

            stringBuilder.append("\ntype = [").append(thirdAdReportInfo.adFormat).append("] ")
                    .append("\nmediation = [").append(thirdAdReportInfo.mediation).append("]").append("\nnetworkName = [").append(thirdAdReportInfo.networkName).append("]")
                    .append("\nnetwork_firm_id = [").append(thirdAdReportInfo.network_firm_id).append("]")
                    .append("\nnetworkplacement = [").append(thirdAdReportInfo.networkplacement).append("]")
                    .append("\ncpm = [").append(CommonUtil.formatPrice(thirdAdReportInfo.cpm)).append("]");
        }

        if(!CommonUtil.isEmpty(error)) {
            stringBuilder.append("\nerror = [").append(error).append("]");
        }

        LogUtil.debug(stringBuilder.toString());
    }

}
