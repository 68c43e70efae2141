package t.sdk.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATSDK;
import com.ironsource.mediationsdk.IronSource;

import app.remote.RemoteConfigHolder;
import app.util.AesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import t.sdk.tp.core.TpSDKApplication;

public class TpApiTest extends SdkTestBase {
    @Test
    public void initWithAnAesConfigBuildsItsSlots() throws Exception {
        // init must accept the encrypted form of the same JSON.
        init(AesUtils.encrypt(config(slot("Banner", 0, node("aes", 3, "Banner", "topon_aes")))));
        load("Banner");
        assertEquals(2.0, TpApi.GetPrice("Banner"), 1e-6);
        // An unknown slot gives price 0 and is never available.
        assertEquals(0, TpApi.GetPrice("Unknown"), 0);
        assertFalse(TpApi.IsAvaiable("Unknown"));
    }

    @Test
    public void initWithAConfigWithoutSlotsInitsWithNone() throws Exception {
        // No RemoteInfos at all. init still asserts that it succeeded.
        init("{\"AppID\":\"app\",\"AppKey\":\"key\",\"mediation_discount\":\"" + DISCOUNT + "\"}");
        assertNull(RemoteConfigHolder.getConfig().GetInfo("Banner", "main"));
    }

    @Test
    public void setAdListenerHandsTheSlotsEventsToTheNewListener() throws Exception {
        init(config(slot("Banner", 0, node("sl", 3, "Banner", "topon_listener"))));
        Recorder first = listen("Banner");
        // load sets a second recorder on the same slot. Only that recorder sees the events, and
        // the first sees none.
        Recorder second = load("Banner");
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad"), second.names());
        assertTrue(first.events.isEmpty());
    }

    @Test
    public void logGroupInfoLogsTheGroupPricesWhileLoggingIsOn() throws Exception {
        init(config(slot("MREC", 0, node("lg", 3, "MREC", "topon_log"))));
        load("MREC");
        TpApi.SetLogEnable(false);
        // Cleared so that logs from init and load do not count.
        ShadowLog.clear();
        TpApi.LogGroupInfo("MREC");
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("GroupPrice")));
        TpApi.SetLogEnable(true);
        TpApi.LogGroupInfo("MREC");
        // Turned off again, since the logging switch is a static call that could carry over into
        // later tests.
        TpApi.SetLogEnable(false);
        // The group "main" price is printed with four decimals: 2.0000.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("GroupPrice") && log.msg.contains("main=2.0000")));
    }

    @Test
    public void customMapAndLifecycleReachTheNetworks() throws Exception {
        init(config(slot("Banner", 0, node("cm", 3, "Banner", "topon_map"))));
        TpApi.initCustomMap("{\"channel\":\"store\"}");
        // The JSON string reaches ATSDK as a map.
        assertEquals("store", ATSDK.getCustomMap().get("channel"));
        TpApi.OnPause();
        assertTrue(IronSource.isPaused());
        TpApi.OnResume();
        assertFalse(IronSource.isPaused());
    }

    @Test
    public void integrationCheckingRunsTheNamedNetworksCheckAndInitRunsNone() throws Exception {
        init(config(slot("Banner", 0, node("ic", 3, "Banner", "topon_check"))));
        // Gives anything init might post a chance to run, so the empty-log checks prove init ran
        // no checks.
        pump(20);
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("IntegrationHelper").isEmpty());
        TpApi.IntegrationChecking("Max");
        // The message carries the AppKey "key" and the user id "player-1" that init passed.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").get(0).msg
                .contains("Mediation debugger: sdkKey=key, initialized=true, mediationProvider=max, userIdentifier=player-1"));
        assertTrue(ShadowLog.getLogsForTag("IntegrationHelper").isEmpty());
        TpApi.IntegrationChecking("LevelPlay");
        // Only the LevelPlay check writes IntegrationHelper lines, two of them.
        assertEquals(2, ShadowLog.getLogsForTag("IntegrationHelper").size());
    }

    @Test
    public void theManifestsApplicationIsTheSdks() {
        // Robolectric creates the application class declared in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TpSDKApplication);
    }
}
