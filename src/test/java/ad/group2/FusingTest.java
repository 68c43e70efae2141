/*
 * Tests FusingBase, which decides from a key's limits whether that key is fusing, along with the
 * UserPrefs and ConfigStore storage. Each limit is tried alone by putting the others out of reach:
 * 99 for counts and price, 0 for threshold and time. The tests then cover the crazy limits that
 * apply over a VPN, the daily reset of stored values, and reloading stored data after the
 * in-memory copy is dropped.
 */
package ad.group2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.blankj.utilcode.util.SPUtils;

import app.prefs.UserPrefs;
import app.util.ConfigStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import t.sdk.api.SdkTestBase;
import t.sdk.tp.logic.model.FusingConfig;
import t.sdk.tp.logic.model.FusingInfo;

public class FusingTest extends SdkTestBase {
    /**
     * Builds one set of limits with the field values given as is.
     */
    static FusingConfig limits(int click, int cap, int threshold, float timeDt, double price) {
        FusingConfig limits = new FusingConfig();
        limits.click = click;
        limits.cap = cap;
        limits.threshold = threshold;
        limits.timeDt = timeDt;
        limits.price = price;
        return limits;
    }

    static FusingBase fusing(String key, int click, int cap, int threshold, float timeDt, double price) {
        FusingInfo info = new FusingInfo();
        info.normal = limits(click, cap, threshold, timeDt, price);
        // The slot name is "Slot" plus the key, and the threshold case below must use the same
        // name when it raises the min cap count in UserPrefs.
        return new FusingBase(info, "Slot" + key, key);
    }

    @Test
    public void eachLimitTripsAtItsValue() {
        FusingBase clicks = fusing("fb_click", 2, 99, 0, 0, 99);
        // With click 2, one click stays below the limit and the second reaches it.
        clicks.recordClick();
        assertFalse(clicks.isFusing());
        clicks.recordClick();
        assertTrue(clicks.isFusing());

        // cap 1: not fusing before any cap, fusing after one.
        FusingBase caps = fusing("fb_cap", 99, 1, 0, 0, 99);
        assertFalse(caps.isFusing());
        caps.recordCap();
        assertTrue(caps.isFusing());

        // timeDt 30 does not trip with the default startTime, but trips once startTime is set 12
        // 000 ms in the past.
        FusingBase showTime = fusing("fb_time", 99, 99, 0, 30, 99);
        assertFalse(showTime.isFusing());
        showTime.startTime = System.currentTimeMillis() - 12000;
        assertTrue(showTime.isFusing());

        // With a price limit of 1.0, one record of 0.6 does not trip it but a second does.
        FusingBase price = fusing("fb_price", 99, 99, 0, 0, 1.0);
        price.recordPrice(0.6);
        assertFalse(price.isFusing());
        price.recordPrice(0.6);
        assertTrue(price.isFusing());

        // threshold works the other way round: with threshold 2, the key fuses while the slot's
        // min cap count is 1 and stops fusing once a second increment brings it to 2.
        FusingBase threshold = fusing("fb_min", 99, 99, 2, 0, 99);
        UserPrefs.incrementMinCap("Slotfb_min");
        assertTrue(threshold.isFusing());
        UserPrefs.incrementMinCap("Slotfb_min");
        assertFalse(threshold.isFusing());
    }

    @Test
    public void crazyLimitsApplyOverAVpn() {
        FusingInfo info = new FusingInfo();
        info.normal = limits(99, 99, 0, 0, 99);
        // Only the crazy set has a reachable limit, cap 0, so the result turns on which set
        // applies.
        info.crazy = limits(99, 0, 0, 0, 99);
        FusingBase base = new FusingBase(info, "SlotVpn", "fb_vpn");
        assertFalse(base.isFusing());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        // Robolectric's shadows give the active network a VPN transport. The same FusingBase then
        // reports fusing, so the network is checked when isFusing is called.
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), vpn);
        assertTrue(base.isFusing());
    }

    @Test
    public void dailyValuesResetOnANewDay() {
        UserPrefs.putAndSave("daily_key", 5);
        // A second read on the same day gives 5 again. After the stored day string is set to an
        // older day, the default 0 comes back.
        assertEquals(5, (int) UserPrefs.consumeDailyValue("daily_key", 0));
        assertEquals(5, (int) UserPrefs.consumeDailyValue("daily_key", 0));
        UserPrefs.getInstance().prefs.OneDaySaveTime = "2000-01-01";
        assertEquals(0, (int) UserPrefs.consumeDailyValue("daily_key", 0));
    }

    @Test
    public void storedDataSurvivesARestartInItsEncodedForm() {
        ConfigStore.getInstance().put("restart_key", "kept");
        // Setting the day string before savePrefs lets the reload below show the prefs were
        // written as well.
        UserPrefs.getInstance().prefs.OneDaySaveTime = "2001-02-03";
        UserPrefs.savePrefs();
        // The value stored under this preference key must not contain the ConfigStore key in plain
        // text.
        String stored = SPUtils.getInstance().getString("rr000O0000Oo", "");
        assertFalse(stored.contains("restart_key"));
        // Replacing the in-memory data drops the value, so only load() reading storage can bring
        // it back.
        ConfigStore.data = new ConfigStore.ConfigData();
        assertNotEquals("kept", ConfigStore.getInstance().get("restart_key", ""));
        ConfigStore.getInstance().load();
        UserPrefs.getInstance().loadPrefs();
        assertEquals("kept", ConfigStore.getInstance().get("restart_key", ""));
        assertEquals("2001-02-03", UserPrefs.getInstance().prefs.OneDaySaveTime);
    }
}
