/*
 * Checks how a slot made of two ad groups behaves in one load round: the listener gets one
 * group-start event and one load event, GetPrice and the impression's mediation come from the
 * TopOn group even though the MAX node is priced higher, and a failure is reported only when both
 * groups fail. Each test builds its config with twoGroups, inits, loads, pumps the main looper and
 * asserts the recorded event names.
 */
package ad.group;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import t.sdk.api.SdkTestBase;
import t.sdk.api.TpApi;

public class SlotRulesTest extends SdkTestBase {
    /** A slot of two ad groups, "a" and "b", one node each. */
    static String twoGroups(String slot, String nodeA, String nodeB) {
        // Both groups get LoadTimeout 0, and the node strings are pasted unquoted into the
        // adGroupKeys arrays, so they must already be JSON objects, as node(...) builds them.
        return "\"" + slot + "\":{\"a\":{\"LoadTimeout\":0,\"adGroupKeys\":[" + nodeA + "]},"
                + "\"b\":{\"LoadTimeout\":0,\"adGroupKeys\":[" + nodeB + "]}}";
    }

    @Test
    public void oneStartAndOneLoadPerRoundAndShowPicksTheHighestCpm() throws Exception {
        Activity game = init(config(twoGroups("Banner", node("hc_max", 5, "Banner", "Max@hc_max"), node("hc_topon", 1, "Banner", "topon_hc"))));
        Recorder recorder = load("Banner");
        pump(50);
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad"), recorder.names());
        // GetPrice gives 2.0 here, not the price 5 or 1 written in the config.
        assertEquals(2.0, TpApi.GetPrice("Banner"), 1e-6);
        TpApi.Show(game, "Banner");
        pump(20);
        // The impression comes from TopOn although hc_max carries the higher config price.
        assertEquals("TopOn", recorder.report("OnAdImpression").mediation);
    }

    @Test
    public void failureIsReportedOnlyWhenEveryGroupFailed() throws Exception {
        init(config(twoGroups("Interstitial", node("ff_max", 5, "Interstitial", "Max@ff_max"), node("ff_topon", 1, "Interstitial", "topon_ff")),
                twoGroups("AppOpen", node("af_a", 5, "AppOpen", "Max@af_a"), node("af_b", 1, "AppOpen", "Max@af_b"))));
        // With MAX fill off, the Interstitial slot can still load through its TopOn group, while
        // both AppOpen groups use MAX keys and so both fail.
        com.applovin.StandInSettings.fill = false;
        Recorder oneFailed = load("Interstitial");
        Recorder allFailed = listen("AppOpen");
        TpApi.Load("AppOpen", CUSTOM_DATA);
        pump(50);
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad"), oneFailed.names());
        assertEquals(asList("OnAdGroupLoadStart", "OnAdFail"), allFailed.names());
    }
}
