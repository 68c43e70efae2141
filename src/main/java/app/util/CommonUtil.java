package app.util;

import java.util.Locale;
import java.util.UUID;

public class CommonUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * A price as text for the logs, e.g. 2.5 gives "2.5000".
     */
    public static String formatPrice(double price) {
        return String.format(Locale.US, "%.4f", price);
    }

    /**
     * The revenue text of a report, rounded to six decimals: 0.0016 gives "0.001600".
     */
    public static String formatRevenue(double revenue) {
        return String.format(Locale.US, "%.6f", revenue);
    }

    /**
     * A fresh unique key, one per ad load, under which that load's custom data is kept.
     */
    public static String generateKey() {
        return UUID.randomUUID().toString();
    }
}
