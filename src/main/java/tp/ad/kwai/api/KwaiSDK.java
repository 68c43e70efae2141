/*
 * Singleton holding global ad settings that other classes read: app id, default click-through,
 * user token, country and advertising id. Init stores the settings, resolves the country, then
 * fetches the advertising id. It invokes the callback only after both steps finish.
 */
package tp.ad.kwai.api;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;

import kwaihelper.DeviceInfo;

import org.nexage.sourcekit.util.SourceKitLogger;

import tp.ad.kwai.api.Callback.TpAction;
import tp.ad.kwai.utils.NetworkUtils;

public class KwaiSDK {
    private static KwaiSDK ourInstance = new KwaiSDK();

    public static KwaiSDK getInstance() {
        return ourInstance;
    }

    public String appId;
    public String token;
    public String country;
    public String gaid;

    public String defaultClickThrough;

    public void Init(String appId, String defaultClickThrough, TpAction.Action<Boolean> cb) {
        this.appId = appId;
        this.defaultClickThrough = defaultClickThrough;

        // The callback receives RefreshCountry's result, which is true on every path.
        RefreshCountry(success -> {

            DeviceInfo.fetchGaid(gaid -> {
                this.gaid = gaid;
                if(cb!=null){
                    cb.Invoke(success);
                }
            });

        });
    }

    /**
     * Resolves the country once and caches it, so later calls return true at once. If the IP
     * lookup fails, it falls back to the locale country, then the SIM country, and the callback
     * still gets true.
     */
    public void RefreshCountry(TpAction.Action<Boolean> cb) {
        if (!StringUtils.isEmpty(country)) {
            cb.Invoke(true);
            return;
        }

        NetworkUtils.get("https://ipinfo.io/json", (success, inJson) -> {
            if (success) {
                var data = GsonUtils.fromJson(inJson, IPInfoData.class);
                country = data.country;
            } else {
                country = DeviceInfo.getLocaleCountry();
                if (StringUtils.isEmpty(country)) {
                    country = DeviceInfo.getSimCountry();
                }
            }
            cb.Invoke(true);
        });
    }


    public void SetEnableLog(boolean enable) {
        SourceKitLogger.setLoggingLevel(enable ? SourceKitLogger.LOG_LEVEL.verbose : SourceKitLogger.LOG_LEVEL.none);
    }

    public void SetUserId(String token) {
        this.token = token;
    }

    /**
     * Fields mirror the JSON reply of the IP lookup service; only country is read.
     */
    public class IPInfoData {
        public String ip;
        public String loc;
        public String country;
        public String region;
        public String city;
        public String org;
        public String timezone;
        public String readme;
    }
}
