/*
 * Contract for managing a group of ads: load with custom JSON and a floor price, return the loaded
 * group, show, close, and report events to a listener.
 */
package t.sdk.tp.logic.group;

import android.app.Activity;
import android.view.ViewGroup;

import ad.group2.AdGroup;

import t.sdk.api.ITpAdListener;

public interface IGroupMgr {
    public boolean isAdShowing();
    public void Load(ViewGroup container, String customDataJson, double floorPrice);
    public AdGroup GetLoadedMVP();
    public void Show(Activity activity, ViewGroup container);
    public void Close(Activity activity);
    public void SetListener(ITpAdListener listener);
    public boolean isLoaded();
}
