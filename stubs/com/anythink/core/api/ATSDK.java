// Stand-in for the TopOn (AnyThink) SDK (not served here): init, and the custom map it keeps.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public class ATSDK {
    private static Map<String, Object> customMap;

    public static void init(Context context, String appId, String appKey) {
        // Nothing to load here.
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map;
    }

    public static Map<String, Object> getCustomMap() {
        return customMap;
    }
}
