/*
 * Small static view helpers: dp to pixel conversion, bar heights, detaching a view, setting the
 * layout, and immersive full screen.
 */
package t.sdk.tp.tool;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.BarUtils;

public class ViewUtil {
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive values half up. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28.0, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // The context is not used. BarUtils reads the app's resources itself.
        return BarUtils.getStatusBarHeight();
    }

    public static int getNavigationBarHeight(Context context) {
        return BarUtils.getNavBarHeight();
    }

    public static void removeFromParent(View view) {
        // A null view, or one whose parent is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setLayout(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
    }

    /**
     * Immersive full screen while the window has focus.
     */
    public static void setFullScreen(Activity activity, boolean hasFocus) {
        // Losing focus leaves the flags as they are; only regaining focus sets them again.
        if (hasFocus) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
