/*
 * Stores user values in ConfigStore under names wrapped as "user_{name}", and keeps one PrefsInfo
 * that is read from its JSON under KEY_APP_DATA when the singleton is created and written back by
 * savePrefs. consumeDailyValue uses per-key flags in PrefsInfo to reset a value to its default the
 * first time it is read on a new calendar day.
 */
package app.prefs;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.MapUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.util.HashMap;

import app.util.ConfigStore;

import t.sdk.api.PrefsInfo;

public class UserPrefs extends Singleton {
  private static final String KEY_APP_DATA = "KEY_APP_DATA";
  public PrefsInfo prefs;

  {
    loadPrefs(); // 初始化的时候则加载数据
  }

  public static void incrementMinCap(String type) {
    int minCap = getMinCap(type);
    // The counter itself goes to ConfigStore; savePrefs only rewrites the PrefsInfo JSON alongside
    // it.
    putUserValue("KEY_MIN_CAP_" + type, minCap + 1);
    savePrefs();
  }

  public static int getMinCap(String type) {
    return getUserValue("KEY_MIN_CAP_" + type, 0);
  }

  public static UserPrefs getInstance() {
    return (UserPrefs) getOrCreate(UserPrefs.class);
  }

  public static <T> void putUserValue(String name, T value) {
    name = String.format("user_{%s}", name);
    ConfigStore.getInstance().put(name, value);
  }

  public void loadPrefs() {
    String prefString = getUserValue(KEY_APP_DATA, "");
    // With nothing stored the default comes back empty, so a fresh PrefsInfo is used.
    if (prefString.isEmpty()) {
      prefs = new PrefsInfo();
    } else {
      prefs = GsonUtils.fromJson(prefString, PrefsInfo.class);
    }
  }

  public static void resetDailyStatus() {
    PrefsInfo info = UserPrefs.getInstance().prefs;
    String today = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd");
    // On a new day every tracked key's flag goes false so its next consume resets it; today's date
    // is then set in memory only, as this method does not save.
    if (!today.equals(info.OneDaySaveTime)) {
      if (MapUtils.isEmpty(info.OneDayDataResetStatus)) {
        info.OneDayDataResetStatus = new HashMap<>();
      }
      if (!MapUtils.isEmpty(info.OneDayDataResetStatus)) {
        for (String key : info.OneDayDataResetStatus.keySet()) {
          info.OneDayDataResetStatus.put(key, false);
        }
      }
    }
    info.OneDaySaveTime = today;
  }

  // 获取一些用户数据
  public static <T> T getUserValue(String name, T defaultValue) {
    name = String.format("user_{%s}", name);
    return ConfigStore.getInstance().get(name, defaultValue);
  }

  public static void savePrefs() {
    putUserValue(KEY_APP_DATA, GsonUtils.toJson(getInstance().prefs));
  }

  public static <T> void putAndSave(String key, T value) {
    UserPrefs.putUserValue(key, value);
    savePrefs();
  }

  public static <T> T consumeDailyValue(String key, T defaultValue) {
    PrefsInfo info = UserPrefs.getInstance().prefs;

    if (MapUtils.isEmpty(info.OneDayDataResetStatus)) {
      info.OneDayDataResetStatus = new HashMap<>();
    }
    resetDailyStatus();

    // Example: consuming "X" on day 1 finds no flag, sets X to true and returns the stored value;
    // on day 2 the flags reset to false, so X is overwritten with defaultValue and saved before
    // being returned.
    boolean resetByDay = info.OneDayDataResetStatus.containsKey(key) && !info.OneDayDataResetStatus.get(key);
    if (resetByDay) {
      UserPrefs.putAndSave(key, defaultValue);
    }

    info.OneDayDataResetStatus.put(key, true);
    return UserPrefs.getUserValue(key, defaultValue);
  }
}
