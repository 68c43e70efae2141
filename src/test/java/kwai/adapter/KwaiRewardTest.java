/*
 * Drives the Kwai rewarded adapter against the local ad server that SdkTestBase starts. The first
 * test goes through TpApi: init, load, show, tap, watch, then checks the event order and the close
 * report. The second calls KwaiReward directly through loadError, points the requester at a
 * MockWebServer for the non-JSON case, and checks the error codes. The third checks that an
 * unknown pid is not ready.
 */
package kwai.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import kwaiapi.KwaiAdRequester;
import kwaiserver.KwaiAdServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.nexage.sourcekit.vast.VASTPlayer;

import t.sdk.api.SdkTestBase;
import t.sdk.api.TpApi;

import tp.ad.kwai.api.KwaiReward;
import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.KwaiAdInfo;

public class KwaiRewardTest extends SdkTestBase {
    @Test
    public void rewardedLoadsFromTheAdServerAndRewards() throws Exception {
        // The node's key carries the "Kwai@" prefix. With the server price "6" and the 0.5 factor,
        // GetPrice comes out at 3.0.
        Activity game = init(config(slot("Reward", 0, node("kr", 3, "Reward", "Kwai@kwai_reward"))));
        Recorder recorder = load("Reward");
        assertEquals(3.0, TpApi.GetPrice("Reward"), 1e-6);
        TpApi.Show(game, "Reward");
        // Stands for the viewer's tap, which gives OnAdClick.
        VASTPlayer.lastShown.tap();
        // Runs the looper past the end of the ad, so OnReward and OnAdClose follow.
        watch();
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnAdClick", "OnReward", "OnAdClose"), recorder.names());
        assertTrue(recorder.rewarded);
        assertEquals(3.0, recorder.report("OnAdClose").cpm, 1e-6);
        // 0.006 equals KwaiAdServer.price "6" divided by 1000, while the expected cpm is half of
        // that.
        assertEquals(0.006, recorder.report("OnAdClose").vl_revenue, 1e-9);
        // The "cd-" customData of CUSTOM_DATA with the key appended.
        assertEquals("cd-kwai_reward", recorder.report("OnAdClose").custom_data);
    }

    @Test
    public void noFillAndNonJsonBodyFailTheLoad() throws Exception {
        // A null price makes the server answer 204. setUpSdk resets it to "6" before the next
        // test.
        KwaiAdServer.price = null;
        assertEquals(204, loadError("kwai_nofill").code);
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("not json"));
        // The URL is restored in finally, because the shared server stays the target for every
        // later test in the run.
        String url = KwaiAdRequester.serverUrl;
        KwaiAdRequester.serverUrl = web.url("/ad").toString();
        try {
            assertEquals(206, loadError("kwai_text").code);
        } finally {
            KwaiAdRequester.serverUrl = url;
            web.shutdown();
        }
    }

    @Test
    public void aPidNeverLoadedIsNotReady() {
        // A fresh instance, asked about a pid that was never loaded.
        assertFalse(new KwaiReward().IsReady("kwai_never"));
    }

    static ADError loadError(String pid) throws InterruptedException {
        // A one-element array lets the anonymous listener hand the error back. await then polls
        // for up to 10 s.
        ADError[] error = new ADError[1];
        KwaiReward.getInstance().LoadAd(pid, new ADListener() {
            public void OnAdLoaded(String p, KwaiAdInfo info) {}
            public void OnAdLoadFailed(String p, ADError e) { error[0] = e; }
            public void OnAdShow(String p, KwaiAdInfo info) {}
            public void OnAdClick(String p, KwaiAdInfo info) {}
            public void OnAdShowFailed(String p, KwaiAdInfo info, ADError e) {}
            public void OnAdClose(String p, KwaiAdInfo info) {}
            public void OnAdReward(String p, KwaiAdInfo info) {}
        });
        await(() -> error[0] != null);
        return error[0];
    }
}
