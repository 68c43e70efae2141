/*
 * Request payload describing the device, app, user and placement, filled from the KwaiSDK settings
 * and serialized to JSON by toString.
 */
package tp.ad.kwai.server;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;

import tp.ad.kwai.api.KwaiSDK;
import t.sdk.tp.tool.ProguardKeep;

public class PostInfo implements ProguardKeep {
    public String ifa; // Device ID
    public String country;
    public String tagId; // Ad Slot ID
    public String userId;
    public String appId;
    public String pkgName;
    public String os = "Android";
    public int reward = 1;
    public int version = 0;

    public static PostInfo Create(String tagId, int reward){
        var info = new PostInfo();
        info.tagId = tagId;
        info.userId = KwaiSDK.getInstance().token;
        info.pkgName = AppUtils.getAppPackageName();
        info.ifa = KwaiSDK.getInstance().gaid;
        info.appId = KwaiSDK.getInstance().appId;
        info.reward = reward;
        info.country = KwaiSDK.getInstance().country;
        // Strips the dots from the version name, so "1.2.3" becomes 123. A name with any other
        // non-digit character makes parseInt throw.
        info.version = Integer.parseInt(AppUtils.getAppVersionName().replace(".",""));
        return info;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
