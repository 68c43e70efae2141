/*
 * Runs the whole game-side flow in one Robolectric test. It starts the Kwai test server, sets each
 * network's fill values, initialises TpApi from CONFIG, and then loads, shows, taps and closes
 * each of the five slots in turn while Printer writes every listener call to standard output.
 * Loading and showing post work to the main looper, so pump, await and watch advance it by hand
 * between steps, and await fails the run after ten seconds. At the end, logging is switched on and
 * the Reward slot's group state is written out before the server stops.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.blankj.utilcode.util.Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kwaiapi.KwaiAdRequester;
import kwaiserver.KwaiAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.vast.VASTPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdk.ad.topon.TopOnInterstitialNativeActivity;
import sdk.ad.topon.TopOnSplashActivity;

import t.sdk.api.ITpAdListener;
import t.sdk.api.R;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.api.TpApi;
import t.sdk.tp.ad.InitListener;

import tp.ad.kwai.api.KwaiSDK;

/**
 * The game's part, run on Robolectric with the stand-ins of stubs/: init from a config, then
 * load, show, tap and close an ad on every slot. Run it with: mvn -q test -Dtest=TpApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class TpApiExample {
    /**
     * Each slot has one group named main with two nodes, the higher-priced one listed first, each
     * holding one or two keys. A key with no @ is a TopOn id, and LevelPlay@0 uses instance id 0.
     */
    static final String CONFIG = "{\"AppID\":\"demo-app\",\"AppKey\":\"demo-key\",\"mediation_discount\":\"0.9\",\"enableLog\":false,"
            + "\"RemoteInfos\":{"
            + "\"Reward\":{\"main\":{\"LoadTimeout\":10000,\"adGroupKeys\":["
            + "{\"id\":\"reward_high\",\"price\":5,\"adInfos\":[{\"key\":\"Kwai@kwai_reward\",\"type\":\"Reward\"},{\"key\":\"Max@max_reward\",\"type\":\"Reward\"}]},"
            + "{\"id\":\"reward_low\",\"price\":2,\"adInfos\":[{\"key\":\"LevelPlay@0\",\"type\":\"Reward\"}]}]}},"
            + "\"Interstitial\":{\"main\":{\"LoadTimeout\":10000,\"adGroupKeys\":["
            + "{\"id\":\"inter_high\",\"price\":4,\"adInfos\":[{\"key\":\"topon_inter\",\"type\":\"Interstitial\"},{\"key\":\"LevelPlay@0\",\"type\":\"Interstitial\"}]},"
            + "{\"id\":\"inter_low\",\"price\":1,\"adInfos\":[{\"key\":\"Max@max_inter\",\"type\":\"Interstitial\"}]}]}},"
            + "\"Banner\":{\"main\":{\"LoadTimeout\":10000,\"adGroupKeys\":["
            + "{\"id\":\"banner_high\",\"price\":3,\"adInfos\":[{\"key\":\"Max@max_banner\",\"type\":\"Banner\"}]},"
            + "{\"id\":\"banner_low\",\"price\":1,\"adInfos\":[{\"key\":\"topon_banner\",\"type\":\"Banner\"}]}]}},"
            + "\"MREC\":{\"main\":{\"LoadTimeout\":10000,\"adGroupKeys\":["
            + "{\"id\":\"mrec_high\",\"price\":3,\"adInfos\":[{\"key\":\"topon_mrec\",\"type\":\"MREC\"}]},"
            + "{\"id\":\"mrec_low\",\"price\":1,\"adInfos\":[{\"key\":\"Max@max_mrec\",\"type\":\"MREC\"}]}]}},"
            + "\"AppOpen\":{\"main\":{\"LoadTimeout\":10000,\"adGroupKeys\":["
            + "{\"id\":\"open_high\",\"price\":3,\"adInfos\":[{\"key\":\"topon_splash\",\"type\":\"AppOpen\"}]},"
            + "{\"id\":\"open_low\",\"price\":1,\"adInfos\":[{\"key\":\"Max@max_appopen\",\"type\":\"AppOpen\"}]}]}}"
            + "}}";
    /**
     * The same userId and customData are passed on every Load, and Printer shows custom_data from
     * the reports.
     */
    static final String CUSTOM_DATA = "{\"userId\":\"player-1\",\"customData\":\"level-3\"}";

    /**
     * Set by the init callback and polled by await, so the slot loop starts only after Init
     * reports back.
     */
    boolean inited;

    @Test
    public void run() throws Exception {
        // Gives the utilcode helpers the Robolectric application.
        Utils.init(RuntimeEnvironment.getApplication());
        // The stand-ins' settings: a different revenue per network (the config's discount is 0.9).
        com.applovin.StandInSettings.revenue = 0.002;    // MAX: cpm 1.8
        com.ironsource.StandInSettings.revenue = 0.003;  // LevelPlay: cpm 2.7
        com.anythink.StandInSettings.ecpm = 3.5;         // TopOn: cpm 3.15
        KwaiAdServer.price = "4.0";                      // Kwai: cpm 3.6
        // The Kwai server runs locally and its URL is handed to the requester, so Kwai ad requests
        // go to it. It is stopped at the end of run().
        KwaiAdServer server = new KwaiAdServer();
        KwaiAdRequester.serverUrl = server.start();
        KwaiSDK.getInstance().country = "US";

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        InitListener initListener = success -> {
            inited = true;
            System.out.println("OnInited(" + success + ")");
        };
        // player-1 matches the userId in CUSTOM_DATA.
        TpApi.Init(game, initListener, CONFIG, "player-1");
        await(() -> inited);

        // Each slot gets its own Printer and waits until its ad is available before Show.
        for (String slot : new String[]{"Reward", "Interstitial", "Banner", "MREC", "AppOpen"}) {
            TpApi.SetAdListener(slot, new Printer());
            System.out.println("== " + slot);
            TpApi.Load(slot, CUSTOM_DATA);
            await(() -> TpApi.IsAvaiable(slot));
            pump(300); // the other keys of the group answer too
            System.out.println(slot + " IsAvaiable=" + TpApi.IsAvaiable(slot) + " GetPrice=" + TpApi.GetPrice(slot));
            TpApi.Show(game, slot);
            pump(50);
            // Each format ends in its own way. Reward is tapped through the VAST player and
            // watched to its end. Interstitial and AppOpen open activities that are built from the
            // started intent. Banner and MREC sit in the game's view and end with TpApi.Close.
            switch (slot) {
                case "Reward":
                    VASTPlayer.lastShown.tap();
                    watch();
                    break;
                case "Interstitial": {
                    Intent intent = shadowOf(game).getNextStartedActivity();
                    // Robolectric records the started intent without creating the activity, so it
                    // is built here from that intent.
                    Activity screen = Robolectric.buildActivity(TopOnInterstitialNativeActivity.class, intent).setup().get();
                    pump(50);
                    // A click on the CTA during the countdown gives OnAdClick before the close.
                    screen.findViewById(R.id.native_cta).performClick();
                    View close = screen.findViewById(R.id.btn_close);
                    await(() -> close.getVisibility() == View.VISIBLE); // the countdown ends
                    close.performClick();
                    pump(50);
                    break;
                }
                case "Banner":
                    // The MAX banner is found in the content tree by type. If none is there, find
                    // returns null and the tap throws.
                    find(game.findViewById(android.R.id.content), MaxAdView.class).tap();
                    TpApi.Close(game, slot);
                    pump(50);
                    break;
                case "MREC":
                    // The MREC's CTA is looked up in the game activity itself, since this format
                    // is drawn into its content view.
                    game.findViewById(R.id.native_cta).performClick();
                    TpApi.Close(game, slot);
                    pump(50);
                    break;
                case "AppOpen": {
                    Intent intent = shadowOf(game).getNextStartedActivity();
                    // setup() alone starts the splash. No reference is kept, because the tap goes
                    // through ATSplashAd.lastShown.
                    Robolectric.buildActivity(TopOnSplashActivity.class, intent).setup();
                    pump(50);
                    com.anythink.splashad.api.ATSplashAd.lastShown.tap();
                    watch();
                    break;
                }
            }
        }
        ShadowLog.stream = System.out; // the device log
        // Logging is enabled before LogGroupInfo so the Reward group's state reaches the log
        // stream set above.
        TpApi.SetLogEnable(true);
        TpApi.LogGroupInfo("Reward");
        server.stop();
    }

    static class Printer implements ITpAdListener {
        /**
         * Turns the JSON report passed as sm into a short suffix. A null or empty sm gives an
         * empty string.
         */
        static String report(String sm) {
            if (sm == null || sm.isEmpty()) return "";
            // Gson parses sm into ThirdAdReportInfo, and cpm is printed with two decimals, so a
            // cpm of 3.6 prints as 3.60.
            ThirdAdReportInfo info = ThirdAdReportInfo.class.cast(com.blankj.utilcode.util.GsonUtils.fromJson(sm, ThirdAdReportInfo.class));
            return " mediation=" + info.mediation + " network=" + info.networkName + " cpm=" + String.format("%.2f", info.cpm) + " custom_data=" + info.custom_data;
        }

        public void OnAdImpression(String slotId, String codeId, String sm) { System.out.println("  OnAdImpression " + codeId + report(sm)); }
        public void OnAdClick(String slotId, String codeId, String sm) { System.out.println("  OnAdClick " + codeId + report(sm)); }
        public void OnReward(String slotId, String codeId, String sm) { System.out.println("  OnReward " + codeId + report(sm)); }
        public void OnAdClose(String slotId, String codeId, String sm, boolean isReward) { System.out.println("  OnAdClose " + codeId + " isReward=" + isReward + report(sm)); }
        public void OnAdLoad(String slotId, String codeId, String sm) { System.out.println("  OnAdLoad " + codeId + report(sm)); }
        /**
         * OnAdFail prints its third argument as raw text, not through report().
         */
        public void OnAdFail(String slotId, String vendorName, String sm) { System.out.println("  OnAdFail " + slotId + " " + vendorName + " " + sm); }
        public void OnAdGroupLoadStart(String codeId, String vendorName) { System.out.println("  OnAdGroupLoadStart " + codeId); }
    }

    /** The viewer watches the full-screen ad to its end and closes it. */
    static void watch() {
        // Only the main looper's clock moves forward by 1100 ms. Real time does not pass, so
        // background threads get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Idles the main looper again and again for at least millis of real time, sleeping 10 ms
     * between rounds so background threads can post their results. The do-while runs one round
     * even for 0.
     */
    static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls the condition, pumping for about 10 ms each round, and throws AssertionError once
        // 10 000 ms pass without the condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            pump(10);
        }
    }

    /**
     * Depth-first search of a view tree for the first view of the given type, the root included.
     * Returns null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
