package t.sdk.api;

import java.util.Map;

/**
 * Kept by UserPrefs as JSON: the day of the last reset and, per tracked key, whether it was
 * reset that day.
 */
public class PrefsInfo {
    public String OneDaySaveTime;
    public Map<String, Boolean> OneDayDataResetStatus;
}
