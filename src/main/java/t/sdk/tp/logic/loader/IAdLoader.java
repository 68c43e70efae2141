/*
 * Contract for a single ad loader that loads with custom JSON into a container, shows, closes, and
 * reports loaded and showing state.
 */
package t.sdk.tp.logic.loader;

import android.app.Activity;
import android.view.ViewGroup;

public interface IAdLoader {
    public boolean IsAdShowing();
    public boolean isLoaded();
    public void Load(String customDataJson, ViewGroup container);
    public void Show(Activity act, ViewGroup container);
    public void Close(Activity act);
}
