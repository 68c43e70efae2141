/*
 * Tests the chain of ad-group nodes in a slot and the single AdGroup inside a node. Nodes are
 * tried from the highest price down, and a chain stops at a node priced below the stop price. A
 * node whose fusing limits are reached is skipped, repeat loads are rejected, and a group's
 * timeout fails the keys that have not answered. Slot-level tests go through TpApi from a config,
 * while group tests build AdGroup2 or AdGroup directly, with Events collecting listener calls as
 * plain strings. The StandInSettings.fill flags switch off one network's fill so its keys fail.
 */
package ad.group2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ad.bigcard.MaxBannerAdManager;
import ad.interstitial.BannerAdManager;

import com.applovin.StandInSettings;
import com.blankj.utilcode.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import t.sdk.api.RemoteInfo;
import t.sdk.api.SdkTestBase;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.api.TpApi;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.logic.model.AdGroupInfo;

public class ChainRulesTest extends SdkTestBase {
    @Test
    public void slotTriesTheHighestPriceFirstAndFallsToTheNext() throws Exception {
        // po_low is listed first but priced 1, and po_high is priced 5. With MAX fill off, the
        // load comes from po_low while a MAX banner exists for po_high, which shows the
        // higher-priced node was tried first.
        init(config(slot("Banner", 0, node("po_low", 1, "Banner", "topon_po_low"), node("po_high", 5, "Banner", "Max@po_high"))));
        StandInSettings.fill = false;
        Recorder recorder = load("Banner");
        assertNotNull(MaxBannerAdManager.getInstance().getBanner("po_high"));
        // Recorder.events entries take the form name:id, and the start event carries the group
        // name main.
        assertEquals(asList("OnAdGroupLoadStart:main", "OnAdLoad:po_low"), recorder.events);
    }

    @Test
    public void chainEndsAtANodeBelowTheStopPrice() throws Exception {
        init(config(slot("Banner", 0, node("sp", 1, "Banner", "topon_sp"))));
        StandInSettings.fill = false;
        // Two nodes are built straight from JSON, bypassing the slot config, so the stop price can
        // be passed by hand.
        ArrayList<AdGroupInfo> nodes = new ArrayList<>(asList(info(node("sp_high", 5, "Banner", "Max@sp_high")), info(node("sp_low", 1, "Banner", "topon_sp_low"))));
        AdGroup2 group = new AdGroup2("grp", "Banner", nodes, new RemoteInfo(), null);
        Recorder recorder = new Recorder();
        group.SetListener(recorder);
        // The last argument, 2.0, is the stop price. sp_high (price 5) is tried and fails with MAX
        // fill off, and sp_low (price 1) is below 2.0, so the chain ends in OnAdFail and no TopOn
        // item exists for topon_sp_low.
        group.Load(null, CUSTOM_DATA, 2.0);
        pump(20);
        assertEquals("OnAdFail:grp", recorder.events.get(recorder.events.size() - 1));
        assertNull(BannerAdManager.getInstance().getItem("topon_sp_low"));
    }

    @Test
    public void fusingNodeIsSkipped() throws Exception {
        // cap 0 makes a key fuse before any show, as the crazy-limits case in FusingTest shows,
        // while the other limits are out of reach.
        String limits = "{\"click\":100,\"cap\":0,\"threshold\":0,\"timeDt\":0,\"price\":1000}";
        // The FusingInfos object is spliced in by text replacement just before RemoteInfos, keyed
        // by the node id fz_high. It uses the same limits for normal and crazy, so the result does
        // not depend on a VPN.
        init(config(slot("Banner", 0, node("fz_high", 5, "Banner", "Max@fz_high"), node("fz_low", 1, "Banner", "topon_fz_low")))
                .replace("\"RemoteInfos\"", "\"FusingInfos\":{\"fz_high\":{\"normal\":" + limits + ",\"crazy\":" + limits + "}},\"RemoteInfos\""));
        Recorder recorder = load("Banner");
        assertNull(MaxBannerAdManager.getInstance().getBanner("fz_high"));
        // Index 1 follows the start event at index 0, so the first load comes from the lower node.
        assertEquals("OnAdLoad:fz_low", recorder.events.get(1));
    }

    @Test
    public void loadIsRejectedWhileLoadingAndWithinTheTimeLimit() throws Exception {
        init(config(slot("Banner", 0, node("rj", 1, "Banner", "topon_rj"))));
        Recorder recorder = listen("Banner");
        // The second Load arrives while the first is still loading and fails at once. Once the ad
        // is available, the third Load falls within the time limit between loads and fails too,
        // which gives the event order asserted below.
        TpApi.Load("Banner", CUSTOM_DATA);
        TpApi.Load("Banner", CUSTOM_DATA);
        await(() -> TpApi.IsAvaiable("Banner"));
        TpApi.Load("Banner", CUSTOM_DATA);
        assertEquals(asList("OnAdGroupLoadStart", "OnAdFail", "OnAdLoad", "OnAdFail"), recorder.names());
    }

    @Test
    public void timeoutFailsThePendingKeysAndTheirLateLoadsAreNotReported() throws Exception {
        init(config(slot("Banner", 0, node("to", 1, "Banner", "topon_to"))));
        // One node holds two Banner keys, a MAX one and a TopOn one. The group below is built with
        // 100 as its last argument, the timeout the sleeps then wait out.
        AdGroupInfo info = info(node("to_group", 3, "Banner", "Max@to_max", "topon_to_topon"));
        List<String> events = new ArrayList<>();
        AdGroup group = new AdGroup("grp", "Banner", info, null, new Events(events), 100);
        group.load(CUSTOM_DATA, null);
        // Sleeping without idling the main looper holds back whatever the keys post to it, so the
        // timeout fires first. Each key gives its own OnAdGroupLoadStart.
        Thread.sleep(400);
        assertTrue(group.isAllLoadError());
        assertEquals(asList("OnAdGroupLoadStart", "OnAdGroupLoadStart", "OnAdFail:Group Time Out"), events);
        // The late loads delivered now add no event, yet they still set the group's best info to
        // TopOn with cpm 2.0.
        pump(20);
        assertEquals(3, events.size());
        assertEquals("TopOn", group.getBestInfo().mediation);
        assertEquals(2.0, group.getCpm(), 1e-6);
    }

    @Test
    public void aKeyFailingEarlyLeavesTheTimeoutToFailTheKeysStillSilent() throws Exception {
        init(config(slot("Banner", 0, node("sil", 1, "Banner", "topon_sil"))));
        // MAX fill is off, so Max@sil_fail fails early. The timeout alone then produces the
        // group's OnAdFail, and only one start event is recorded.
        StandInSettings.fill = false;
        // A MAX key of no ad type has no model: it never answers.
        AdGroupInfo info = info("{\"id\":\"sil_group\",\"price\":3,\"adInfos\":[{\"key\":\"Max@sil_fail\",\"type\":\"Banner\"},"
                + "{\"key\":\"Max@sil_none\",\"type\":\"NONE\"}]}");
        List<String> events = new ArrayList<>();
        AdGroup group = new AdGroup("grp", "Banner", info, null, new Events(events), 100);
        group.load(CUSTOM_DATA, null);
        pump(20);
        Thread.sleep(300);
        assertEquals(asList("OnAdGroupLoadStart", "OnAdFail:Group Time Out"), events);
    }

    @Test
    public void aKeyStillHoldingItsAdIsTheNextRoundsLoad() throws Exception {
        init(config(slot("Banner", 0, node("hold", 1, "Banner", "topon_hold"))));
        // With TopOn fill off, the first round loads only the MAX key, which is still holding its
        // ad when the second round starts.
        com.anythink.StandInSettings.fill = false;
        List<String> events = new ArrayList<>();
        AdGroup group = new AdGroup("grp", "Banner", info(node("hold_group", 3, "Banner", "Max@hold_max", "topon_hold_topon")), null, new Events(events), 100);
        group.load(CUSTOM_DATA, null);
        pump(20);
        // Clearing keeps only the second round's events. The held ad is reported as OnAdLoad
        // before that round's start event, and no timeout failure follows within the 300 ms wait.
        events.clear();
        group.load(CUSTOM_DATA, null);
        pump(20);
        Thread.sleep(300);
        assertEquals(asList("OnAdLoad", "OnAdGroupLoadStart"), events);
    }

    /**
     * Parses one node's JSON, as made by node(...) or written inline, into an AdGroupInfo with
     * Gson.
     */
    static AdGroupInfo info(String nodeJson) {
        return GsonUtils.fromJson(nodeJson, AdGroupInfo.class);
    }

    /**
     * Records each listener call by name only and appends the message to failures, so the timeout
     * reason can be asserted. Ids and report infos are dropped.
     */
    public static class Events implements IAdListener {
        final List<String> events;
        public Events(List<String> events) { this.events = events; }
        public void OnAdImpression(String id, ThirdAdReportInfo info) { events.add("OnAdImpression"); }
        public void OnAdClick(String id, ThirdAdReportInfo info) { events.add("OnAdClick"); }
        public void OnReward(String id, ThirdAdReportInfo info) { events.add("OnReward"); }
        public void OnAdClose(String id, ThirdAdReportInfo info, boolean isReward) { events.add("OnAdClose"); }
        public void OnAdLoad(String id, ThirdAdReportInfo info) { events.add("OnAdLoad"); }
        public void OnAdFail(String id, String message) { events.add("OnAdFail:" + message); }
        public void OnAdGroupLoadStart(String id) { events.add("OnAdGroupLoadStart"); }
    }
}
