// Stand-in for the AppLovin MAX SDK (not served here): the settings the example and tests set.
package com.applovin;

public class StandInSettings {
    /** When false every load answers with a no-fill error. */
    public static boolean fill = true;
    /** Network name carried by every filled ad. */
    public static String networkName = "AppLovin";
    /** Revenue of one impression in USD (MaxAd.getRevenue()). */
    public static double revenue = 0.002;
    /** Country code reported by the SDK configuration after init. */
    public static String countryCode = "US";
    /** How long a full-screen ad stays on screen before it is closed (ms). */
    public static long watchMillis = 1000;
}
