// Stand-in for the IronSource LevelPlay SDK (not served here): the settings the example and tests set.
package com.ironsource;

public class StandInSettings {

    /** When false, every load answers with a no-fill error. */
    public static boolean fill = true;
    /** The ad network an AdInfo names ("ttVirtureAds" takes the project's virtual network path). */
    public static String networkName = "ironSource";
    /** Revenue of one impression in USD. */
    public static double revenue = 0.003;
    /** The instance id an AdInfo carries. */
    public static String instanceId = "0";
    public static String countryCode = "US";
    /** How long a full-screen ad is watched before it is rewarded and closed. */
    public static long watchMillis = 1000;
}
