/*
 * Builds one AdLogicGroup for each slot entry of the remote config when init runs, keyed by slot
 * name, and routes each slot-named call to its group. Every public call resolves the group through
 * getSlot, so an unknown name is logged and the call becomes a no-op, false or 0.
 */
package ad.group;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import app.ad.manager.AdManager;
import app.remote.RemoteConfigHolder;
import app.util.LogUtil;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;

/**
 * One AdLogicGroup per slot of the remote config, kept by slot name. Calls for an unknown slot
 * are logged and ignored.
 */
public class AdSlotManager {
    private static final AdSlotManager INSTANCE = new AdSlotManager();

    private final Map<String, AdLogicGroup> slots = new HashMap<>();

    public static AdSlotManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The networks are inited before any group is built. Calling init again replaces the
        // groups of the same slot names with new ones.
        AdManager.init(context);
        for (Map.Entry<String, Map<String, RemoteInfo>> entry : RemoteConfigHolder.getConfig().RemoteInfos.entrySet()) {
            slots.put(entry.getKey(), new AdLogicGroup(entry.getKey(), entry));
        }
    }

    private AdLogicGroup getSlot(String slot) {
        AdLogicGroup group = slots.get(slot);
        if (group == null) {
            // Logs the error and still returns null; every caller checks for null.
            LogUtil.error("Unknown slot:" + slot);
        }
        return group;
    }

    public double getSlotValue(String slot) {
        AdLogicGroup group = getSlot(slot);
        // An unknown slot is worth 0.
        return group != null ? group.getMaxPrice() : 0;
    }

    public void loadSlot(String slot, String customDataJson, ViewGroup container) {
        AdLogicGroup group = getSlot(slot);
        if (group != null) {
            group.Load(container, customDataJson, 0);
        }
    }

    public boolean isSlotLoaded(String slot) {
        AdLogicGroup group = getSlot(slot);
        return group != null && group.isLoaded();
    }

    public void showSlot(Activity activity, String slot, ViewGroup container) {
        AdLogicGroup group = getSlot(slot);
        if (group != null) {
            group.Show(activity, container);
        }
    }

    public void closeSlot(Activity activity, String slot) {
        AdLogicGroup group = getSlot(slot);
        if (group != null) {
            group.Close(activity);
        }
    }

    public void setListener(String slot, ITpAdListener listener) {
        AdLogicGroup group = getSlot(slot);
        if (group != null) {
            group.SetListener(listener);
        }
    }

    public void logGroupPrices(String slot) {
        AdLogicGroup group = getSlot(slot);
        if (group != null) {
            group.logGroupPrices();
        }
    }
}
