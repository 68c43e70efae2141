// Stand-in for the IronSource LevelPlay SDK (not served here): init completion callback.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {

    void onInitializationComplete();
}
