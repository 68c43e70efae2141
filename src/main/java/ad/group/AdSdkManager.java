/*
 * Singleton that starts the ad stack. It resets daily prefs, loads remote config and initialises
 * AdSlotManager, then waits on a background thread until AdManager is ready before calling the
 * InitListener.
 */
package ad.group;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;

import app.ad.manager.AdManager;

import app.prefs.UserPrefs;

import app.remote.RemoteConfigHolder;

import app.util.LogUtil;

import t.sdk.tp.ad.InitListener;

public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    Context context;
    public String appId;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InitListener initListener,String remoteConfigJson, String appId) {
        UserPrefs.getInstance().resetDailyStatus();
        this.appId = appId;
        this.context = context;

        // The config JSON is passed after the callback, which receives whether loading succeeded.
        RemoteConfigHolder.getInstance().load(result -> {
                    // Without a config there is nothing to init: the game hears of the failure.
                    if (!result) {
                        if (initListener != null) initListener.OnInited(false);
                        return;
                    }
                    // AdSlotManager is initialised only after the config has loaded.
                    AdSlotManager.getInstance().init(AdSdkManager.this.context);
                    ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<Boolean>() {
                        @Override
                        public Boolean doInBackground() throws Throwable {
                            // 等待广告模块就绪
                            while (!AdManager.isReady()){
                                Thread.sleep(1);
                            }
                            return true;
                        }

                        @Override
                        public void onSuccess(Boolean success) {
                            if (initListener != null) {
                                // Result is always true on this path, because the false case
                                // returned earlier.
                                initListener.OnInited(result);
                            }

                            LogUtil.debug("Ad Init Finish");
                        }
                    });
                }
                ,remoteConfigJson);
    }
   public void initCustomMap(String customMap){
       AdManager.initCustomMap(customMap);
   }

}
