// Stand-in for the TopOn (AnyThink) SDK (not served here): records init and the custom map.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public class ATSDK {
    private static boolean inited;
    private static Map<String, Object> customMap;

    public static void init(Context context, String appId, String appKey) {
        // Nothing to load: the stand-in only records that init was called.
        inited = true;
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map;
    }

    public static Map<String, Object> getCustomMap() {
        return customMap;
    }

    public static boolean isInited() {
        return inited;
    }
}
