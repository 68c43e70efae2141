/*
 * Application subclass that installs multidex support before anything else runs and, on create,
 * runs the DexBridge hook before the normal Application startup. On API 28 and later, each process
 * other than the main one gets a WebView data directory suffix named after that process.
 */
package t.sdk.tp.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class TpSDKApplication extends Application {
    /**
     * Reaches the framework onCreate through superOnCreate, because a static method cannot call
     * super itself.
     */
    public static void runOnCreate(TpSDKApplication app) {
        app.superOnCreate();
        // Processes other than the main one need their own WebView data directory on API 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!app.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, once the base context is attached, so that classes in
        // secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lt/sdk/tp/core/TpSDKApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        runOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
