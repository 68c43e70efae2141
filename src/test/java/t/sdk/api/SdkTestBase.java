package t.sdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kwaiapi.KwaiAdRequester;
import kwaiserver.KwaiAdServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tp.ad.kwai.api.KwaiSDK;

/**
 * Runs the SDK as a game does: TpApi on a Robolectric activity, with the stand-ins of stubs/.
 * The networks init once per run with the factor 0.5, so that with the settings below a cpm is:
 * MAX 1.0, LevelPlay 1.5, TopOn 2.0, Kwai 3.0. Singletons live across tests: each test uses
 * its own keys and group ids.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final String DISCOUNT = "0.5";
    /**
     * Passed to TpApi.Load. Reports show its customData "cd-" followed by the key, for example
     * "cd-kwai_reward".
     */
    public static final String CUSTOM_DATA = "{\"userId\":\"u1\",\"customData\":\"cd-\"}";
    /**
     * Static so that one server serves all tests, even though JUnit creates a new instance per
     * test.
     */
    static KwaiAdServer server;

    @Before
    public void setUpSdk() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // The settings are written again before every test, because tests change them.
        // KwaiRewardTest, for example, sets the price to null.
        com.applovin.StandInSettings.fill = true;
        com.applovin.StandInSettings.revenue = 0.002;
        com.ironsource.StandInSettings.fill = true;
        com.ironsource.StandInSettings.revenue = 0.003;
        com.ironsource.StandInSettings.networkName = "ironSource";
        com.anythink.StandInSettings.fill = true;
        com.anythink.StandInSettings.ecpm = 4.0;
        KwaiAdServer.price = "6";
        if (server == null) {
            server = new KwaiAdServer();
            // start() returns the server's base URL, and the requester sends its ad requests
            // there.
            KwaiAdRequester.serverUrl = server.start();
        }
        KwaiSDK.getInstance().country = "US";
    }

    /** TpApi.Init on a new game activity; waits for OnInited(true). */
    public static Activity init(String config) throws InterruptedException {
        // setup() carries the activity through create, start and resume, so it can host shown ads.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 records that the callback arrived and slot 1 records its result. The array lets
        // the lambda write both.
        boolean[] inited = new boolean[2];
        TpApi.Init(game, success -> {
            inited[0] = true;
            inited[1] = success;
        }, config, "player-1");
        await(() -> inited[0]);
        assertTrue(inited[1]);
        return game;
    }

    public static String config(String... slots) {
        // For example, config(slot("Reward", ...)) gives
        // {"AppID":"app",...,"RemoteInfos":{"Reward":{...}}}. With no slots, RemoteInfos is {}.
        return "{\"AppID\":\"app\",\"AppKey\":\"key\",\"mediation_discount\":\"" + DISCOUNT + "\",\"enableLog\":false,"
                + "\"RemoteInfos\":{" + String.join(",", slots) + "}}";
    }

    /** A slot of one ad group named "main" with the given load timeout (0: the default). */
    public static String slot(String name, int timeout, String... nodes) {
        // Returns a JSON member, not an object, such as
        // "Banner":{"main":{"LoadTimeout":0,"adGroupKeys":[...]}}. config wraps it in braces.
        return "\"" + name + "\":{\"main\":{\"LoadTimeout\":" + timeout + ",\"adGroupKeys\":[" + String.join(",", nodes) + "]}}";
    }

    public static String node(String id, double price, String type, String... keys) {
        List<String> infos = new ArrayList<>();
        for (String key : keys) {
            // Every key gets the same type. node("kr", 3, "Reward", "Kwai@kwai_reward") gives
            // {"id":"kr","price":3.0,"adInfos":[{"key":"Kwai@kwai_reward","type":"Reward"}]}. The
            // double prints as 3.0.
            infos.add("{\"key\":\"" + key + "\",\"type\":\"" + type + "\"}");
        }
        return "{\"id\":\"" + id + "\",\"price\":" + price + ",\"adInfos\":[" + String.join(",", infos) + "]}";
    }

    /** Sets a recorder as the slot's listener, loads it and waits until it is available. */
    public static Recorder load(String slot) throws InterruptedException {
        // The listener is set before Load, so OnAdGroupLoadStart is recorded too.
        Recorder recorder = listen(slot);
        TpApi.Load(slot, CUSTOM_DATA);
        await(() -> TpApi.IsAvaiable(slot));
        return recorder;
    }

    /**
     * Sets a recorder without loading. A later listen or load on the same slot replaces it.
     */
    public static Recorder listen(String slot) {
        Recorder recorder = new Recorder();
        TpApi.SetAdListener(slot, recorder);
        return recorder;
    }

    /**
     * Idles the main looper repeatedly and sleeps 5 ms between passes, so work on other threads,
     * such as HTTP replies, can post back. The do-while makes at least one pass, even for 0 ms.
     */
    public static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Checks the condition before pumping, so a condition that already holds returns at once.
     * After 10 s the test fails with "timed out".
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pump(5);
        }
    }

    /** The viewer watches a full-screen ad to its end and closes it. */
    public static void watch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The game's listener: every event as "Name:codeId", with its report. */
    public static class Recorder implements ITpAdListener {
        /**
         * events and reports are parallel lists: reports[i] belongs to events[i].
         */
        public final List<String> events = new ArrayList<>();
        private final List<ThirdAdReportInfo> reports = new ArrayList<>();
        /**
         * Holds the isReward flag of the latest OnAdClose.
         */
        public boolean rewarded;

        private void add(String event, String codeId, String sm) {
            events.add(event + ":" + codeId);
            // A null or empty sm still adds a null entry, which keeps the two lists aligned.
            reports.add(sm == null || sm.isEmpty() ? null : GsonUtils.fromJson(sm, ThirdAdReportInfo.class));
        }

        /**
         * Searches from the end, so it returns the latest event of that name. Matching on "name:"
         * avoids taking one name for a prefix of another. Returns null when no such event exists.
         */
        public ThirdAdReportInfo report(String event) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).startsWith(event + ":")) return reports.get(i);
            }
            return null;
        }

        public List<String> names() {
            List<String> names = new ArrayList<>();
            for (String event : events) names.add(event.substring(0, event.indexOf(':')));
            return names;
        }

        public void OnAdImpression(String slotId, String codeId, String sm) { add("OnAdImpression", codeId, sm); }
        public void OnAdClick(String slotId, String codeId, String sm) { add("OnAdClick", codeId, sm); }
        public void OnReward(String slotId, String codeId, String sm) { add("OnReward", codeId, sm); }
        public void OnAdClose(String slotId, String codeId, String sm, boolean isReward) {
            rewarded = isReward;
            add("OnAdClose", codeId, sm);
        }
        public void OnAdLoad(String slotId, String codeId, String sm) { add("OnAdLoad", codeId, sm); }
        /**
         * Records the slotId where the other events record the codeId, and keeps no report.
         */
        public void OnAdFail(String slotId, String vendorName, String sm) { add("OnAdFail", slotId, null); }
        public void OnAdGroupLoadStart(String codeId, String vendorName) { add("OnAdGroupLoadStart", codeId, null); }
    }
}
