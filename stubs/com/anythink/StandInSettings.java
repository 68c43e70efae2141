// Stand-in for the TopOn (AnyThink) SDK (not served here): the settings every TopOn stand-in reads.
package com.anythink;

public class StandInSettings {
    // Whether loads are filled; when false every load answers with a no-fill error.
    public static boolean fill = true;
    public static String networkName = "TopOn";
    public static int networkFirmId = 1;
    // eCPM in USD per thousand impressions.
    public static double ecpm = 2.0;
    public static String countryCode = "US";
    // How long a full-screen ad is watched before it is dismissed.
    public static long watchMillis = 1000;
}
