// Stand-in for the IronSource LevelPlay SDK (not served here): the ironSource network adapter config.
package com.ironsource.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig {

    private static final SupersonicConfig instance = new SupersonicConfig();

    private Map<String, String> rewardedVideoCustomParams = new HashMap<>();

    public static SupersonicConfig getConfigObj() {
        return instance;
    }

    public void setRewardedVideoCustomParams(Map<String, String> params) {
        rewardedVideoCustomParams = params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
