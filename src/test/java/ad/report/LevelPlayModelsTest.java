/*
 * Tests LevelPlay rewarded and interstitial ads through TpApi, using the IronSource class on the
 * test classpath. The tests check the cpm in reports and the user ids handed to IronSource from
 * the game and the load's custom data. They also check an ad filled before the first load, and a
 * fill from the ttVirtureAds network, which must come out as a failure with no ad shown.
 */
package ad.report;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.StandInSettings;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;

import t.sdk.api.SdkTestBase;
import t.sdk.api.TpApi;

/**
 * The stand-in's instance id is "0": the project shows the loader whose key contains it.
 */
public class LevelPlayModelsTest extends SdkTestBase {
    @Test
    public void rewardedCarriesTheInitFactorAndTheGamesUserId() throws Exception {
        // 1.5 is the cpm carried through to GetPrice and to the OnReward report.
        Activity game = init(config(slot("Reward", 0, node("lr", 3, "Reward", "LevelPlay@lr0"))));
        Recorder recorder = load("Reward");
        // The static user id is the one given at init.
        assertEquals("player-1", IronSource.getUserId());
        assertEquals(1.5, TpApi.GetPrice("Reward"), 1e-6);
        TpApi.Show(game, "Reward");
        pump(20);
        IronSource.tap();
        watch();
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnAdClick", "OnReward", "OnAdClose"), recorder.names());
        assertTrue(recorder.rewarded);
        assertEquals(1.5, recorder.report("OnReward").cpm, 1e-6);
        // After the reward, the dynamic user id is cd-lr0, which ends in the key's text after the
        // @.
        assertEquals("cd-lr0", IronSource.getDynamicUserId());
    }

    @Test
    public void anAdReadyBeforeTheFirstLoadIsTakenWithTheLoadsCustomDataOnce() throws Exception {
        Activity game = init(config(slot("Reward", 0, node("lp", 3, "Reward", "LevelPlay@lp0"))));
        // The SDK fills while only the init listener is set.
        IronSource.setLevelPlayRewardedVideoManualListener(AdSdkManager.rewardedListener);
        // Loading directly on IronSource, before any TpApi.Load, leaves a ready rewarded ad that
        // the slot's first load must take over.
        IronSource.loadRewardedVideo();
        pump(20);
        Recorder recorder = load("Reward");
        TpApi.Show(game, "Reward");
        pump(20);
        watch();
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnReward", "OnAdClose"), recorder.names());
        // The ad that was taken over still receives this load's custom data as its dynamic user
        // id.
        assertEquals("cd-lp0", IronSource.getDynamicUserId());
        Thread.sleep(1000); // the time limit between two loads of a slot
        // A second round after the time limit between loads, followed by a show.
        load("Reward");
        TpApi.Show(game, "Reward"); // the SDK's one rewarded ad is not left to the next test
        pump(20);
        watch();
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        Activity game = init(config(slot("Interstitial", 0, node("li", 3, "Interstitial", "LevelPlay@li0"))));
        Recorder recorder = load("Interstitial");
        TpApi.Show(game, "Interstitial");
        pump(20);
        IronSource.tap();
        watch();
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnAdClick", "OnAdClose"), recorder.names());
        assertEquals(1.5, recorder.report("OnAdClose").cpm, 1e-6);
        assertFalse(TpApi.IsAvaiable("Interstitial"));
    }

    @Test
    public void virtualNetworkFillIsShownAtOnceAndReportedAsNoFill() throws Exception {
        init(config(slot("Reward", 0, node("lv", 3, "Reward", "LevelPlay@lv0"))));
        // Changing the reported network name makes the next fill come from ttVirtureAds.
        StandInSettings.networkName = "ttVirtureAds";
        Recorder recorder = listen("Reward");
        TpApi.Load("Reward", CUSTOM_DATA);
        pump(20);
        watch();
        // Only the first two events are fixed. No later event may be a load, an impression, a
        // reward or a close, and the SDK is left with no ad available.
        assertEquals(asList("OnAdGroupLoadStart", "OnAdFail"), recorder.names().subList(0, 2));
        assertFalse(recorder.names().contains("OnAdLoad"));
        assertFalse(recorder.names().contains("OnAdImpression"));
        assertFalse(recorder.names().contains("OnReward"));
        assertFalse(recorder.names().contains("OnAdClose"));
        assertFalse(IronSource.isRewardedVideoAvailable());
    }
}
