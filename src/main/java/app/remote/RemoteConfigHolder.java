/*
 * Holds the app-wide RemoteConfig, built from a JSON payload that may arrive AES-encrypted, and
 * reports through a callback whether parsing produced a config.
 */
package app.remote;

import app.util.AesUtils;
import app.util.CommonUtil;
import app.util.GsonHelper;

import t.sdk.api.Callback.WithBoolean;
import t.sdk.api.RemoteConfig;

public class RemoteConfigHolder {
    private RemoteConfig config;
    private static final RemoteConfigHolder instance =  new RemoteConfigHolder();

    public static RemoteConfig getConfig(){
        return getInstance().config;
    }

    public static RemoteConfigHolder getInstance(){return instance;}

    public void load(WithBoolean callback, String remoteConfigJson){
        // An empty payload returns without calling the callback at all and keeps any config
        // already held.
        if(!CommonUtil.isEmpty(remoteConfigJson) ) {
            parseConfig(remoteConfigJson);
            // A payload that does not decrypt or parse leaves no config, and is no success.
            callback.OnCall(config != null);
        }
    }
    private void parseConfig(String jsonStr){
        // Only a payload whose first character is "{" is taken as plain JSON.
        if (!jsonStr.startsWith("{")) {
            // 不是JSON时先进行AES解密
            jsonStr = AesUtils.decrypt(jsonStr);
        }
        config = GsonHelper.fromJson(jsonStr, RemoteConfig.class);
    }
}
