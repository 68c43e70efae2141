package t.sdk.tp.logic.loader;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Loads, shows and closes the ad for one placement id.
 */
public interface IAdLoader {
    public boolean IsAdShowing();
    public boolean isLoaded();
    public void Load(String pid, ViewGroup tl);
    public void Show(Activity act, ViewGroup tl);
    public void Close(Activity act);
}
