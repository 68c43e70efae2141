/*
 * Runs a chain of ad sources for one slot: each AdGroup built from the info list becomes a node,
 * and Load walks the nodes in list order until one loads, one falls below the stop price, or the
 * list ends. Each node reports back through the IAdListener methods here, which add the node key
 * and group name to the report info and pass it on to the outer ITpAdListener. OnAdFail moves
 * curIndex forward and calls tryLoadNext again. The groupLoading flag and lastLoadTime keep one
 * chain running at a time. FusingBase counters, updated on click, impression and close, can block
 * Load as a whole.
 */
package ad.group2;

import android.app.Activity;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.remote.RemoteConfigHolder;
import app.util.CommonUtil;
import app.util.LogUtil;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.logic.group.IGroupMgr;
import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.FusingInfo;

/**
 * AdGroup装饰类
 *
 * <p>
 * 依次请求AdGroup，直到请求到广告;
 * AdGroup的组合选择功能在此
 *
 * @see AdGroup
 */
public class AdGroup2 extends FusingBase implements IGroupMgr, IAdListener {

    /**
     * Kept parallel with keys: keys.get(i) is the id of the AdGroup in nodes at index i, and
     * curIndex indexes both during a chain.
     */
    private final ArrayList<AdGroup> nodes;
    private int curIndex;

    /**
     * True from the start of a chain until a node load is reported, the whole group fails, or the
     * delayed reset in Load clears it.
     */
    private boolean groupLoading;
    private long lastLoadTime;
    private ArrayList<String> keys;
    /**
     * Floor for node prices, taken from the latest Load call and read by tryLoadNext for every
     * node of the chain.
     */
    private double stopPrice;
    private ITpAdListener listener;
    private String adGroupName;
    // 超时加载的节点Key
    private ArrayList<String> timeoutKeys = new ArrayList<>();
    /**
     * Milliseconds; used both as the minimum gap between chain starts and as the delay before a
     * stuck groupLoading flag is cleared.
     */
    private int loadTimeLimit = 1000;
    private RemoteInfo remoteInfo;

    private String slot;

    public AdGroup2(String adGroupName,
                    String name,
                    ArrayList<AdGroupInfo> groupInfoList,
                    RemoteInfo remoteInfo,
                    FusingInfo fusingInfo) {
        super(fusingInfo, name, name + adGroupName);

        this.slot = name;

        stopPrice = 0;

        nodes = new ArrayList<>();
        keys = new ArrayList<>();
        for (AdGroupInfo groupInfo : groupInfoList) {
            // Passing this as the listener routes every node callback into the OnAd* methods of
            // this class.
            nodes.add(new AdGroup(adGroupName, name, groupInfo,
                    RemoteConfigHolder.getConfig().GetFusingInfo(groupInfo.id),
                    this,
                    remoteInfo.LoadTimeout));
            keys.add(groupInfo.id);
        }

        // Sets the last load time to Integer.MAX_VALUE. Any current epoch time in milliseconds is
        // far larger, so the first Load always passes the loadTimeLimit check.
        resetLoadTime();
        this.adGroupName = adGroupName;
        this.remoteInfo = remoteInfo;

        logMsg("InitAdGroup");
    }

    /**
     * Close contained AdGroup list
     */
    @Override
    public void Close(Activity activity) {
        logMsg("Close()");
        for (AdGroup group : nodes) {
            if (group.isLoaded()) group.Close(activity);
        }
    }

    /**
     * Returns the loaded node with the highest cpm, keeps the earlier node on a tie, and returns
     * null when no node is loaded.
     */
    @Override
    public AdGroup GetLoadedMVP() {
        AdGroup res = null;
        for (AdGroup node : nodes) {
            if (!node.isLoaded()) continue;
            if (res == null || node.getCpm() > res.getCpm())
                res = node;
        }
        return res;
    }

    @Override
    public void Load(ViewGroup container, String customDataJson, double stopPrice) {
        // Stored before any guard, so even a rejected call changes the floor that a running chain
        // uses for its remaining nodes.
        this.stopPrice = stopPrice;

        // avoid multiple calls when loading not finished
        if (groupLoading) {
            // Clears the flag after loadTimeLimit, so a chain that never reports an end cannot
            // block loading forever. This call is still rejected, and every rejected call
            // schedules another reset, which leaves a chain started after it alone.
            long chainStart = lastLoadTime;
            ThreadUtils.runOnUiThreadDelayed(() -> {
                if (lastLoadTime != chainStart) return;
                groupLoading = false;
                logMsg("Load() reset isGroupLoading with delay");
            }, loadTimeLimit);

            logMsg("Load() cancel by isGroupLoading");
            if (listener != null)
                listener.OnAdFail(adGroupName, slot, "cancel by isGroupLoading");

            return;
        }

        if (isFusing()) {
            logMsg("Load() cancel by fusing");
            if (listener != null)
                listener.OnAdFail(adGroupName, slot, "Load() cancel by fusing");

            return;
        }

        // Example: a chain started at t=5000 that ended early, then Load at t=5600 gives timeDt
        // 600, which is below 1000, so the call is rejected.
        long timeDt = System.currentTimeMillis() - lastLoadTime;
        logMsg("Load() timeDt:" + timeDt);
        if (timeDt < loadTimeLimit) {
            logMsg("Load() cancel by loadTimeLimit:" + timeDt);
            if (listener != null)
                listener.OnAdFail(adGroupName, slot, "cancel by loadTimeLimit" + timeDt);
            return;
        }

        // Both are set before the first node is tried, because tryLoadNext can report back
        // synchronously and must see the chain as running.
        groupLoading = true;
        lastLoadTime = System.currentTimeMillis();

        curIndex = 0;
        // Timeout marks belong to one chain; clearing them lets a key that timed out before report
        // a load in this chain.
        timeoutKeys.clear();

        if (listener != null)
            listener.OnAdGroupLoadStart(adGroupName, "");

        logMsg("Load Group Start: after " + timeDt
                + " StopPrice:" + String.format(Locale.CHINA, "%f%n", stopPrice));

        logMsg("Load() Next called with: key = [" + keys.get(curIndex)
                + "] group = [" + curIndex + "]");

        tryLoadNext(curIndex, container, customDataJson);
    }

    /**
     * Saved by loadNodeByKey so that OnAdFail can continue the chain with the same container and
     * custom data.
     */
    ViewGroup container;
    String currentCustomDataJson;

    /**
     * 广告点击回调
     */
    @Override
    public void OnAdClick(String key, ThirdAdReportInfo info) {
        logAd("OnAdClick", key, info, null);

        if (info != null) {
            info.adnode_name = key;
            info.adgroup_name = adGroupName;
        }
        recordClick();

        if (listener != null)
            listener.OnAdClick(adGroupName, key, info != null ? info.toString() : "");
    }

    /**
     * 广告关闭回调
     *
     * @param key     广告位key
     * @param info    广告位显示信息
     */
    @Override
    public void OnAdClose(String key, ThirdAdReportInfo info, boolean success) {
        logAd("OnAdClose", key, info, null);

        if (info != null) {
            info.adnode_name = key;
            info.adgroup_name = adGroupName;
        }

        // Restarts the FusingBase show-time clock, so the timeDt ban is measured from this close.
        startTime = System.currentTimeMillis();
        if (listener != null)
            listener.OnAdClose(adGroupName, key, info != null ? info.toString() : "", success);
    }

    /**
     * 广告请求失败回调
     *
     * @param key 广告位key
     */
    @Override
    public void OnAdFail(String key, String msg) {
        // Gives -1 for an unknown key; the index is only used in the log text.
        int nodeIndex = keys.indexOf(key);
        logAd("called with: key = [" + key + "] group = [" + nodeIndex + "]", key, null, msg);
        // Marks the key so that a success from this node that arrives after its timeout failure is
        // dropped by OnAdLoad.
        if (msg.contains("Group Time Out")) {
            if (!timeoutKeys.contains(key)) {
                timeoutKeys.add(key);
                logAd("called with: key = [" + key + "] group = [" + nodeIndex + "]", key, null, "call after timeout");
            }
        }

        if (listener != null) listener.OnAdFail(adGroupName, key, msg);

        // When tryLoadNext itself reports a fusing or unmatched node, this call runs inside it, so
        // skipping several such nodes nests the calls.
        curIndex++;
        tryLoadNext(curIndex, container, currentCustomDataJson);
    }

    /**
     * 单个广告位开始加载回调
     *
     * @param key 广告位key
     */
    @Override
    public void OnAdGroupLoadStart(String key) {
        int pos = keys.indexOf(key);
        logMsg("OnAdGroupLoadStart() called with: key = [" + key + "] curAdIndex = [" + pos + "]");

        if (listener != null) listener.OnAdGroupLoadStart(adGroupName, key);
    }

    /**
     * 广告位显示回调
     *
     * @param key  广告位key
     * @param info 广告位显示信息
     */
    @Override
    public void OnAdImpression(String key, ThirdAdReportInfo info) {
        logAd("OnAdImpression", key, info, null);

        if (info != null) {
            info.adnode_name = key;
            info.adgroup_name = adGroupName;
        }

        // Adds the cpm to the stored price sum and counts one more impression; isFusing checks
        // both against its limits.
        if (info != null) recordPrice(info.cpm);
        recordCap();

        if (listener != null)
            listener.OnAdImpression(adGroupName, key, info != null ? info.toString() : "");
    }

    /**
     * 广告位加载成功回调
     *
     * @param info 广告信息
     */
    @Override
    public void OnAdLoad(String key, ThirdAdReportInfo info) {
        logAd("OnAdLoad()", key, info, null);
        // 如果已经超时报过失败，将不在响应此方法
        if (timeoutKeys.contains(key)) {
            logAd("OnAdLoad()", key, info, "Success but Timeout");
            return;
        }
        if (info != null) {
            info.adnode_name = key;
            info.adgroup_name = adGroupName;
        }

        if (listener != null)
            listener.OnAdLoad(adGroupName, key, info != null ? info.toString() : "");

        // Ends the chain, so the next Load is limited only by fusing and loadTimeLimit.
        groupLoading = false;
    }

    @Override
    public void OnReward(String key, ThirdAdReportInfo info) {
        if (info != null) {
            info.adnode_name = key;
            info.adgroup_name = adGroupName;
        }

        if (listener != null)
            listener.OnReward(adGroupName, key, info != null ? info.toString() : "");
    }

    @Override
    public void SetListener(ITpAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void Show(Activity activity, ViewGroup container) {
        logMsg("Show()");

        // Takes the first loaded node in list order, not the highest cpm node that GetLoadedMVP
        // picks.
        for (AdGroup group : nodes) {
            if (group.isLoaded()) {
                group.Show(activity, container);
                // 只显示找到的第一个已加载节点
                break;
            }
        }
    }

    @Override
    public boolean isAdShowing() {
        for (AdGroup adGroup : nodes) {
            if (adGroup.isAdShowing()) return true;
        }

        return false;
    }

    @Override
    public boolean isLoaded() {
        for (AdGroup group : nodes) {
            if (group.isLoaded()) return true;
        }

        return false;
    }

    private AdGroup getAdGroupNodeByKey(String key) {
        for (AdGroup node : nodes) {
            if (node.matchesId(key)) {
                return node;
            }
        }

        return null;
    }

    private boolean nodeIsLoaded(String key) {
        AdGroup node = getAdGroupNodeByKey(key);
        return node != null && node.isLoaded();
    }

    /**
     * Returns false only when no node matches the key; the saved container and data are what
     * OnAdFail passes to the next node.
     */
    private boolean loadNodeByKey(String key, ViewGroup container, String customDataJson) {
        AdGroup node = getAdGroupNodeByKey(key);
        if (node != null) {
            currentCustomDataJson = customDataJson;
            this.container = container;
            node.load(customDataJson, container);
            return true;
        }

        return false;
    }

    private void logMsg(String msg) {
        logAd(msg, null, null, null);
    }

    private void logAd(String msg, String key, ThirdAdReportInfo info, String error) {
        String str = "AdGroup[" + slot + "][" + adGroupName + "]: " + msg;

        if (!CommonUtil.isEmpty(key))
            str += "\nkey = [" + key + "] ";

        if (info != null)
            str += "\ntype = [" + info.adFormat + "] \nmediation = [" + info.mediation + "]"
                    + "\nnetworkName = [" + info.networkName + "]"
                    + "\nnetwork_firm_id = [" + info.network_firm_id + "]"
                    + "\nnetworkplacement = [" + info.networkplacement + "]"
                    + "\ncpm = [" + CommonUtil.formatPrice(info.cpm) + "]";

        if (!CommonUtil.isEmpty(error))
            str += "\nerror = [" + error + "]";

        LogUtil.debug(str);
    }

    private void resetLoadTime() {
        lastLoadTime = Integer.MAX_VALUE;
    }

    /**
     * Example: node prices 5, 3, 1 and stopPrice 2 — if the first two fail, index 2 has price 1 <
     * 2 and the whole group fails without loading it.
     */
    private void tryLoadNext(int nodeIndex, ViewGroup container, String customDataJson) {
        boolean loadFailed = nodeIndex >= keys.size();

        String key = null;
        AdGroup node = null;
        if (!loadFailed) {
            key = keys.get(nodeIndex);
            logMsg("TryLoadNext() called with: key = ["
                    + key + "] group = [" + nodeIndex + "]");

            node = getAdGroupNodeByKey(key);
            // 低于底价的节点结束整个组的加载
            loadFailed = node.getPrice() < stopPrice;
        }

        if (!loadFailed) {
            // A node that already holds an ad is reported as a load straight away with its best
            // info, with no new request.
            if (nodeIsLoaded(key)) {
                logMsg("TryLoadNext() Check IsLoaded called with: key = ["
                        + key + "] group = [" + nodeIndex + "]");

                OnAdLoad(key, node.getBestInfo());
            } else if (node.isFusing()) {
                OnAdFail(key, "load error by fusing");
            } else {
                if (!loadNodeByKey(key, container, customDataJson))
                    OnAdFail(key, "load error key:{key}");
            }
        }

        // The group-level failure uses the slot name as the key, after any per-node failures
        // already passed on.
        if (loadFailed) {
            logMsg("Load whole group failed!!");
            if (listener != null)
                listener.OnAdFail(adGroupName, slot, "Load whole group failed!!");
            groupLoading = false;
        }
    }

}
