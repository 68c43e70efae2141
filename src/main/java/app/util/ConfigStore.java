/*
 * Keeps typed key-value settings in one static ConfigData, persisted as a single SharedPreferences
 * string. Saving turns the data into JSON, gzips it and AES-encrypts it; loading runs the same
 * steps backwards. The JSON field names of ConfigData and the AES and gzip formats must therefore
 * stay stable for older caches to load. Each instance reloads the stored blob when created, and
 * every put writes the whole store back at once.
 */
package app.util;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

import app.prefs.Singleton;

/*
 * 基于 SharedPreferences 的键值存储，加密压缩后保存
 * put 之后会自动进行 save 操作
 */
public class ConfigStore extends Singleton {
    private static String storeKey = "rr000O0000Oo";   // 用来存储的key

    /**
     * 远程配置数据
     **/
    public static ConfigData data;
    public static ConfigStore getInstance() {
        return  (ConfigStore) Singleton.getOrCreate(ConfigStore.class);
    }
    {
        // Runs for every new instance, replacing the static data with what is cached.
        load(); //初始化的时候则加载数据
    }

    /**
     * 根据默认值来自动获取存储的类型
     **/
    public <T> T get(String key, T defaultValue) {
        if (data == null) {
            data = new ConfigData();
        }
        Object obj  = null;
        if (defaultValue instanceof String) {
            obj = data.strings.get(key);
        } else if (defaultValue instanceof Integer) {
            obj = data.ints.get(key);
        } else if (defaultValue instanceof Boolean) {
            obj = data.booleans.get(key);
        }else if (defaultValue instanceof Float) {
            obj = data.floats.get(key);
        }else if (defaultValue instanceof Double) {
            obj = data.doubles.get(key);
        }else if (defaultValue instanceof Long) {
            obj = data.longs.get(key);
        }
        if (obj != null) {
            return (T) obj;
        }
        return defaultValue;
    }

    /**
     * 从本地缓存中读取之前的远程配置
     **/
    public void load() {
        String serverDataCache = SPUtils.getInstance().getString(storeKey, "");
        if (serverDataCache.isEmpty()) {
            data = new ConfigData();
        } else {
            loadServerData(serverDataCache, false);
        }
    }

    /**
     * 执行保存到本地缓存
     **/
    public void save() {
        String rawServer = serialize();
        // The true flag makes SPUtils commit synchronously instead of applying in the background.
        SPUtils.getInstance().put(storeKey, rawServer, true);
    }

    /**
     * 根据值的类型来自动判断存储的类型
     **/
    public <T> void put(String key, T value) {
        if (value instanceof String) {
            data.strings.put(key, (String) value);
        } else if (value instanceof Integer) {
            data.ints.put(key, (Integer) value);
        } else if (value instanceof Boolean) {
            data.booleans.put(key, (Boolean) value);
        }else if (value instanceof Float) {
            data.floats.put(key, (Float) value);
        }else if (value instanceof Double) {
            data.doubles.put(key, (Double) value);
        }else if (value instanceof Long) {
            data.longs.put(key, (Long) value);
        } else {
            LogUtil.error("DataType not support:" + value.getClass().getName());
        }
        save();
    }

    /**
     * alreadyRaw only appears in the debug log.
     */
    public void loadServerData(String rawServerData, boolean alreadyRaw) {
        if (!CommonUtil.isEmpty(rawServerData) ) {
            String jsonStr = GzipUtils.uncompress(AesUtils.decrypt(rawServerData));
            LogUtil.debug("ServerData (" + alreadyRaw + "):\n" + JsonUtils.formatJson(jsonStr));
            data = GsonUtils.fromJson(jsonStr, ConfigData.class);
            // A blob that no longer decrypts or parses leaves an empty store, as with no cache.
            if (data == null) {
                data = new ConfigData();
            }
        }
    }
    //将ServerData 获取为序列化的String
    public String serialize() {
        try {
            return AesUtils.encrypt(GzipUtils.compress(GsonUtils.toJson(data)));
        } catch (Exception ex) {
            LogUtil.error("GetDataJson Error:\n" + ex.getMessage());
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Holds one map per supported value type, so the same key can hold separate values in
     * different maps.
     */
    public static class ConfigData {
        public Map<String, String> strings = new HashMap<>();
        public Map<String, Integer> ints = new HashMap<>();
        public Map<String, Boolean> booleans = new HashMap<>();
        public Map<String, Float> floats = new HashMap<>();
        public Map<String, Double> doubles = new HashMap<>();
        public Map<String, Long> longs = new HashMap<>();
    }
}
