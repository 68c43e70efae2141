// Stand-in for SafeDK's runtime (not served here): the hook an Application calls first in onCreate.
package com.safedk.android.internal;

import android.app.Application;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Logger.d("appClassOnCreateBefore " + application.getClass().getName());
    }
}
