/*
 * Groups the ad loaders of one configured ad group, with one AdLoaderAdapter per key in
 * groupInfo.adInfos, each built with this object as its listener, so loader callbacks come back
 * here tagged with a key. Callbacks whose key matches no configured key are dropped; the rest are
 * logged and forwarded to the outer listener under the group id. load clears the per-round flags,
 * starts every idle loader and arms one timeout. The first load success is reported once, while
 * failure is reported once only after every key has failed, on its own or after the timeout fails
 * the silent ones. Show displays the stored ad with the highest cpm.
 */
package ad.group2;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.ad.AdLoaderAdapter;
import app.prefs.UserPrefs;
import app.util.CommonUtil;
import app.util.LogUtil;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.logic.loader.IAdLoader;
import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.AdKeyInfo;
import t.sdk.tp.logic.model.FusingInfo;
import t.sdk.tp.logic.model.TpAdType;

public class AdGroup extends FusingBase implements IAdListener {
  public String placement;
  /**
   * Set once the group has reported a load this round or the timeout has fired; either one stops
   * later loads from being forwarded and stops the timeout from forcing failures.
   */
  private boolean notified;
  private IAdListener listener;
  private HashMap<String, IAdLoader> loaders;
  private AdGroupInfo groupInfo;
  /**
   * A constructor argument of 0 keeps this 30000 ms default, and any value at or below zero
   * disables the timeout in startTimeout.
   */
  private int timeoutMs = 30 * 1000;
  /**
   * Stored under the full configured key found by findKey, so a callback passing a shorter key
   * still updates the right entry.
   */
  private HashMap<String, Boolean> keyFailed = new HashMap<>();
  /**
   * Report info of each loader that has loaded and not yet been closed, keyed by callback key;
   * getBestInfo chooses among these.
   */
  private HashMap<String, ThirdAdReportInfo> loadedInfos = new HashMap<>();
  public String adType;

  /**
   * Configured keys in adInfos order; load walks this list, while loaders holds one adapter per
   * distinct key.
   */
  private ArrayList<String> loaderKeys;

  public Timer timer = new Timer();

  boolean failNotified = false;

  public AdGroup(String placement, String adType, AdGroupInfo groupInfo, FusingInfo fusingInfo, IAdListener listener, int timeoutMs) {
    // The base-class id joins placement, ad type and group id with no separator.
    super(fusingInfo, adType, placement + adType + groupInfo.id);
    this.placement = placement;
    if (timeoutMs != 0) {
      this.timeoutMs = timeoutMs;
    }
    this.adType = adType;
    this.groupInfo = groupInfo;
    this.listener = listener;
    this.loaders = new HashMap<>();
    loaderKeys = new ArrayList<>();
    // A missing key list becomes empty, leaving no loaders; isAllLoadError is then true at once,
    // so the timeout never forces failures.
    if (groupInfo.adInfos == null) {
      groupInfo.adInfos = new ArrayList<>();
    }
    for (AdKeyInfo keyInfo : groupInfo.adInfos) {
      loaderKeys.add(keyInfo.key);
      createLoader(keyInfo);
      setKeyFailed(keyInfo.key, false);
    }
  }

  /**
   * Matches by substring, so a callback key counts if any configured key contains it; for example
   * "123" matches a configured "unit_123".
   */
  private boolean hasKey(String key) {
    boolean hasKey = false;
    for (AdKeyInfo info : groupInfo.adInfos) {
      if (info.key.contains(key)) {
        hasKey = true;
        break;
      }
    }
    return hasKey;
  }

  private TpAdType getTypeForKey(String key) {
    TpAdType adType = TpAdType.NONE;
    for (AdKeyInfo info : groupInfo.adInfos) {
      if (info.key.contains(key)) {
        adType = info.type;
        break;
      }
    }
    return adType;
  }


  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  private void startTimeout() {
    if (timeoutMs <= 0) {
      return;
    }

    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        // Runs on the timer thread: the lock keeps it apart from the load and fail callbacks.
        synchronized (AdGroup.this) {
          LogUtil.debug("AdGroup[" + adType + "][" + groupInfo.id + "]: TimeoutCheck() isLoaded:" + isLoaded() + " isAllLoadError" + isAllLoadError());
          // Only when nothing has been reported and some key is still unfailed does the timeout
          // call OnAdFail with "Group Time Out" on each key's loader.
          if (!notified && !isAllLoadError()) {
            for (AdKeyInfo info : groupInfo.adInfos) {
              ((IAdListener) getLoader(info.key)).OnAdFail(info.key, "Group Time Out");
            }
          }
          // Marks the round finished even when nothing was failed here, so a load arriving later
          // is stored but no longer forwarded.
          notified = true;
          cancelTimer();
        }
      }
    };

    // Replacing the previous timer leaves only the latest round's deadline pending.
    cancelTimer();
    timer = new Timer();
    timer.schedule(task, timeoutMs);
  }

  public void Close(Activity activity) {
    // Closes only the first loaded loader found; HashMap order decides which one when several are
    // loaded.
    for (IAdLoader loader : loaders.values()) {
      if (loader.isLoaded()) {
        loader.Close(activity);
        break;
      }
    }
  }

  @Override
  public void OnAdClick(String key, ThirdAdReportInfo reportInfo) {
    if (!hasKey(key)) {
      return;
    }
    recordClick();
    report("OnAdClick", key, reportInfo);
    listener.OnAdClick(groupInfo.id, reportInfo);
  }

  @Override
  public void OnAdClose(String key, ThirdAdReportInfo reportInfo, boolean rewarded) {
    if (!hasKey(key)) {
      return;
    }
    // Dropping the closed key's info keeps getBestInfo from choosing an ad that has already been
    // used.
    if (loadedInfos.containsKey(key)) {
      loadedInfos.remove(key);
    }
    startTime = System.currentTimeMillis();
    report("OnAdClose", key, reportInfo);
    listener.OnAdClose(groupInfo.id, reportInfo, rewarded);
  }

  @Override
  public synchronized void OnAdFail(String key, String message) {
    if (!hasKey(key)) {
      return;
    }
    reportWithError("OnAdFail", key, null, message);
    setKeyFailed(key, true);
    // Example with keys A and B: A failing leaves {A:true, B:false} and nothing is forwarded; B
    // failing makes every value true, so the listener hears the failure once, with B's message.
    if (isAllLoadError() && !failNotified) {
      listener.OnAdFail(groupInfo.id, message);
      failNotified = true;
      // Only the failure of the last key cancels the pending group timeout: keys still silent
      // are failed by it.
      cancelTimer();
    }
  }

  @Override
  public void OnAdGroupLoadStart(String key) {
    if (!hasKey(key)) {
      return;
    }
    report("OnAdGroupLoadStart", key, null);
    listener.OnAdGroupLoadStart(groupInfo.id);
  }

  @Override
  public void OnAdImpression(String key, ThirdAdReportInfo reportInfo) {
    if (!hasKey(key)) {
      return;
    }

    double cpm = reportInfo.cpm;
    recordPrice(cpm);
    // Besides the base-class records, each impression bumps a persisted counter named after the
    // key's ad type.
    recordCap();
    UserPrefs.incrementMinCap(getTypeForKey(key).name());

    report("OnAdImpression", key, reportInfo);
    listener.OnAdImpression(groupInfo.id, reportInfo);
  }

  @Override
  public synchronized void OnAdLoad(String key, ThirdAdReportInfo reportInfo) {
    if (!hasKey(key)) {
      return;
    }
    // Stored even after the round was notified, so a late load still becomes eligible for Show and
    // getCpm.
    loadedInfos.put(key, reportInfo);
    report("OnAdLoad", key, reportInfo);
    // Any load cancels the timeout, so keys still pending are not forced to fail.
    cancelTimer();
    if (!notified) {
      listener.OnAdLoad(groupInfo.id, reportInfo);
      notified = true;
    }
  }

  @Override
  public void OnReward(String key, ThirdAdReportInfo reportInfo) {
    if (!hasKey(key)) {
      return;
    }
    report("OnReward", key, reportInfo);
    listener.OnReward(groupInfo.id, reportInfo);
  }

  public void Show(Activity activity, ViewGroup container) {
    // Picks the loaded loader whose key contains the best info's adUnitId; when no stored info has
    // a positive cpm, nothing is shown.
    ThirdAdReportInfo info = getBestInfo();
    if (info != null) {
      for (Map.Entry<String, IAdLoader> loader : loaders.entrySet()) {
        String key = loader.getKey();
        IAdLoader value = loader.getValue();
        if (value.isLoaded() && key.contains(info.adUnitId)) {
          value.Show(activity, container);
          loadedInfos.remove(info.adUnitId);
          break;
        }
      }
    }
  }

  public boolean isAdShowing() {
    for (IAdLoader loader : loaders.values()) {
      if (loader.IsAdShowing()) {
        return true;
      }
    }
    return false;
  }

  public boolean isLoaded() {
    for (IAdLoader loader : loaders.values()) {
      if (loader.isLoaded()) {
        return true;
      }
    }
    return false;
  }

  public boolean matchesId(String id) {
    if (groupInfo.id.equals(id)) {
      return true;
    }
    return false;
  }

  public double getPrice() {
    return groupInfo.price;
  }

  public double getCpm() {
    ThirdAdReportInfo info = getBestInfo();
    // Gives 0 when no stored info has a positive cpm.
    return info != null ? info.cpm : 0;
  }

  public void resetLoadState() {
    // Setting every configured key back to false makes isAllLoadError require a fresh failure from
    // each key this round.
    if (keyFailed != null) {
      keyFailed.clear();
    }
    for (AdKeyInfo info : groupInfo.adInfos) {
      setKeyFailed(info.key, false);
    }
  }


  public ThirdAdReportInfo getBestInfo() {
    ThirdAdReportInfo result = null;
    // Starting at 0 with a strict comparison, only positive cpm values can win; with {A:1.5,
    // B:2.0} the result is B's info, and with only zero-cpm entries it is null.
    double bestCpm = 0;
    for (Map.Entry<String, ThirdAdReportInfo> entry : loadedInfos.entrySet()) {
      ThirdAdReportInfo info = entry.getValue();
      double cpm = info.cpm;
      if (cpm > bestCpm) {
        bestCpm = cpm;
        result = info;
      }
    }
    return result;
  }

  /**
   * True when no key is still unfailed, including when the map is empty.
   */
  public boolean isAllLoadError() {
    for (Boolean value : keyFailed.values()) {
      if (!value) {
        return false;
      }
    }
    return true;
  }

  public IAdLoader getLoader(String key) {
    return loaders.get(key);
  }

  private void createLoader(AdKeyInfo info) {
    if (!loaders.containsKey(info.key)) {
      loaders.put(info.key, new AdLoaderAdapter(info.key, info.type, this));
    }
  }

  private String findKey(String key) {
    // Falls back to the empty string when no configured key contains the given key.
    String result = "";
    for (AdKeyInfo info : groupInfo.adInfos) {
      if (info.key.contains(key)) {
        result = info.key;
        break;
      }
    }
    return result;
  }

  private void setKeyFailed(String key, boolean failed) {
    keyFailed.put(findKey(key), failed);
  }


  public void load(String customDataJson, ViewGroup container) {
    // Flags are cleared before any loader runs, because a loader that already holds an ad reports
    // below and sets notified again.
    failNotified = false;
    notified = false;
    resetLoadState();
    for (String key : loaderKeys) {
      IAdLoader loader = getLoader(key);
      // A loader still holding an ad keeps it instead of loading another, and counts as this
      // round's load.
      if (loader.isLoaded()) {
        if (!notified) {
          // Reports the highest-cpm stored info, which need not belong to this loader.
          listener.OnAdLoad(groupInfo.id, getBestInfo());
          notified = true;
        }
        continue;
      }
      loader.Load(customDataJson, container);
    }
    // Armed even if a held ad was already reported; when it fires it then only sets notified and
    // cancels itself.
    startTimeout();

  }

  private void report(String action, String key, ThirdAdReportInfo info) {
    reportWithError(action, key, info, null);
  }

  private void reportWithError(String action, String key, ThirdAdReportInfo info, String error) {
    // Each callback is logged with placement, group id and the key's ad type; report fields and a
    // non-empty error are appended only when given.
    String message = "AdGroup[" + adType + "][" + placement + "][" + groupInfo.id + "]: " + action + " called with: \ntype = [" + getTypeForKey(key) + "] \nkey = [" + key + "] ";
    if (info != null) {
      message += "\nmediation = [" + info.mediation + "]" +
          "\nnetworkName = [" + info.networkName + "]" +
          "\nnetwork_firm_id = [" + info.network_firm_id + "]" +
          "\nnetworkplacement = [" + info.networkplacement + "]" +
          "\ncpm = [" + CommonUtil.formatPrice(info.cpm) + "]";
    }
    if (!CommonUtil.isEmpty(error)) {
      message += "\nerror = [" + error + "]";
    }
    LogUtil.debug(message);
  }
}
