/*
 * Gates debug and error logging behind the static enabled flag, which starts false, and writes
 * through the utilcode LogUtils. It can also show a short toast on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;

public class LogUtil {
    public static String TAG = "LogUtils";
    public static boolean enabled = false;

    public static void showToast(Context ctx, String message, boolean show) {
        LogUtil.debug(message);
        // The toast needs show to be true. The two-argument overload passes false, so
        // debug(Context, ...) and error(Context, ...) only write a debug log line.
        if (ctx != null && ctx.getApplicationContext() != null && show) {
            ((Activity) ctx).runOnUiThread(() -> Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(Context ctx, String message) {
        showToast(ctx, message, false);
    }

    public static void error(String s) {
        if (enabled) {
            LogUtils.eTag(TAG, s);
        }
    }

    public static void debug(String s) {
        if (enabled) {
            debugTag(TAG, s);
        }
    }

    /**
     * Still gated, because debugTag checks enabled itself.
     */
    public static void debug(String tag, String s) {
        debugTag(tag, s);
    }

    public static void debug(Context ctx, String message) {
        showToast(ctx, message);
    }

    public static void error(Context ctx, String message) {
        showToast(ctx, message);
    }

    public static void debugTag(String tag, String s) {
        if (enabled) {
            LogUtils.dTag(tag, s);
        }
    }
}
