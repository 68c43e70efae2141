// Stand-in for the VAST video player's logger (not served here).
package org.nexage.sourcekit.util;

import android.util.Log;

public class SourceKitLogger {
    public enum LOG_LEVEL {
        verbose,
        none
    }

    private static LOG_LEVEL level = LOG_LEVEL.none;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static void d(String tag, String message) {
        if (level == LOG_LEVEL.verbose) {
            Log.d(tag, message);
        }
    }
}
