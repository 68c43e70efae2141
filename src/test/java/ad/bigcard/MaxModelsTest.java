/*
 * Drives the MAX-backed models through TpApi and directly. For each format it checks load, show,
 * tap and close by the exact order of listener events, plus the reported cpm and custom data. It
 * also covers the custom adapter's price gate, loading before MAX is inited, loading with no
 * listener, and a failed display. Each test inits its own config with one or two slots before
 * calling anything.
 */
package ad.bigcard;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.group2.ChainRulesTest.Events;

import org.junit.Test;

import t.sdk.api.SdkTestBase;
import t.sdk.api.TpApi;
import t.sdk.tp.ad.max.custom.adapter;
import t.sdk.tp.logic.model.TpAdType;

public class MaxModelsTest extends SdkTestBase {
    /**
     * The five formats the MAX model factory is asked for in the direct-call tests.
     */
    static final List<TpAdType> TYPES = asList(TpAdType.Interstitial, TpAdType.Reward, TpAdType.AppOpen, TpAdType.Banner, TpAdType.MREC);
    /**
     * The event order of one load, show, click and close cycle. Rewarded ads add OnReward just
     * before OnAdClose.
     */
    static final List<String> FULL_SCREEN = asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnAdClick", "OnAdClose");

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        Activity game = init(config(slot("Interstitial", 0, node("mi", 3, "Interstitial", "Max@max_inter"))));
        Recorder recorder = load("Interstitial");
        assertEquals(1.0, TpApi.GetPrice("Interstitial"), 1e-6);
        TpApi.Show(game, "Interstitial");
        pump(20);
        // Tapping the shown ad yields OnAdClick between the impression and the close.
        MaxInterstitialAd.lastShown.tap();
        watch();
        assertEquals(FULL_SCREEN, recorder.names());
        assertEquals(1.0, recorder.report("OnAdImpression").cpm, 1e-6);
        // The load's custom data with the ad key appended, as RewardSlot.load builds it.
        assertEquals("cd-max_inter", recorder.report("OnAdImpression").custom_data);
        // After the close, the slot has no ad until it loads again.
        assertFalse(TpApi.IsAvaiable("Interstitial"));
    }

    @Test
    public void rewardedRewardsAndClosesRewarded() throws Exception {
        Activity game = init(config(slot("Reward", 0, node("mr", 3, "Reward", "Max@max_reward"))));
        Recorder recorder = load("Reward");
        TpApi.Show(game, "Reward");
        pump(20);
        MaxRewardedAd.lastShown.tap();
        watch();
        // OnReward arrives before OnAdClose, which is why the rewarded flag passed with the close
        // is true.
        assertEquals(asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnAdClick", "OnReward", "OnAdClose"), recorder.names());
        assertTrue(recorder.rewarded);
        assertEquals(1.0, recorder.report("OnReward").cpm, 1e-6);
        assertEquals("cd-max_reward", recorder.report("OnReward").custom_data);
    }

    @Test
    public void appOpenShowsAndCloses() throws Exception {
        Activity game = init(config(slot("AppOpen", 0, node("mo", 3, "AppOpen", "Max@max_open"))));
        Recorder recorder = load("AppOpen");
        TpApi.Show(game, "AppOpen");
        pump(20);
        MaxAppOpenAd.lastShown.tap();
        watch();
        assertEquals(FULL_SCREEN, recorder.names());
        assertEquals(1.0, recorder.report("OnAdClose").cpm, 1e-6);
    }

    @Test
    public void bannerShowsInTheGameAndClosesOnClose() throws Exception {
        Activity game = init(config(slot("Banner", 0, node("mb", 3, "Banner", "Max@max_banner"))));
        Recorder recorder = load("Banner");
        TpApi.Show(game, "Banner");
        pump(20);
        // The banner is placed inside the game's content view, so a recursive search over that
        // tree finds it.
        MaxAdView view = find(game.findViewById(android.R.id.content), MaxAdView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.tap();
        // A banner is not closed by the user. The close comes from TpApi.Close.
        TpApi.Close(game, "Banner");
        pump(20);
        assertEquals(FULL_SCREEN, recorder.names());
        assertEquals(1.0, recorder.report("OnAdClick").cpm, 1e-6);
        assertFalse(TpApi.IsAvaiable("Banner"));
    }

    @Test
    public void nativeCardShowsAndClosesOnClose() throws Exception {
        Activity game = init(config(slot("MREC", 0, node("mn", 3, "MREC", "Max@max_card"))));
        Recorder recorder = load("MREC");
        TpApi.Show(game, "MREC");
        pump(20);
        find(game.findViewById(android.R.id.content), MaxNativeAdView.class).tap();
        TpApi.Close(game, "MREC");
        pump(20);
        assertEquals(FULL_SCREEN, recorder.names());
        assertEquals(1.0, recorder.report("OnAdImpression").cpm, 1e-6);
        assertFalse(TpApi.IsAvaiable("MREC"));
    }

    @Test
    public void customNetworkFillsOnlyUnderTheSlotPrice() throws Exception {
        Activity game = init(config(slot("Interstitial", 0, node("ci", 3, "Interstitial", "Max@ca_inter")),
                slot("Reward", 0, node("cr", 3, "Reward", "Max@ca_reward"))));
        load("Interstitial");
        load("Reward");
        // The adapter is built on the same SDK instance the models use.
        adapter network = new adapter(MaxSdk.sdk);
        List<String> calls = new ArrayList<>();
        network.initialize(null, game, (status, message) -> calls.add(status.name()));
        Calls listener = new Calls(calls);
        // The slots' price is 1.0: the interstitial's adprice is per mille, the rewarded's is not.
        network.loadInterstitialAd(params("900"), game, listener);
        // 1000 per mille is 1.0, equal to the slot price, so it fails with code 204, while 900 is
        // 0.9 and loads. Likewise, the rewarded ad loads at 0.9 and fails at 1, so only prices
        // strictly below the slot's price fill.
        network.loadInterstitialAd(params("1000"), game, listener);
        network.loadRewardedAd(params("0.9"), game, listener);
        network.loadRewardedAd(params("1"), game, listener);
        // Only the loads that succeeded are shown. The rewarded show adds video start and
        // completion between displayed and hidden.
        network.showInterstitialAd(params("900"), game, listener);
        network.showRewardedAd(params("0.9"), game, listener);
        assertEquals(asList("INITIALIZED_SUCCESS", "interLoaded", "interFailed204", "rewardLoaded", "rewardFailed204",
                "interDisplayed", "interHidden", "rewardDisplayed", "videoStarted", "videoCompleted", "rewardHidden"), calls);
    }

    @Test
    public void loadBeforeMaxIsInitedFailsAndLoadsNothing() throws Exception {
        init(config(slot("Banner", 0, node("ni", 3, "Banner", "Max@ni_banner"))));
        AppLovinSdk sdk = MaxSdk.sdk;
        // With the SDK field cleared, each model takes its not-initialised branch.
        MaxSdk.sdk = null;
        List<String> events = new ArrayList<>();
        try {
            for (TpAdType type : TYPES) {
                MaxSdk.getAdModel(type).LoadAD("ni_" + type, CUSTOM_DATA, null, new Events(events));
            }
            pump(20);
        } finally {
            // Restored in finally, so later tests get the SDK back even if a load throws.
            MaxSdk.sdk = sdk;
        }
        // Exactly one failure per type, each delivered during LoadAD itself.
        assertEquals(Collections.nCopies(TYPES.size(), "OnAdFail:Max Not Inited"), events);
        for (TpAdType type : TYPES) {
            // A refused load leaves no slot marked as loading.
            assertFalse(MaxSdk.getAdModel(type).IsADLoading("ni_" + type));
        }
    }

    @Test
    public void loadWithoutAListenerStillLoads() throws Exception {
        init(config(slot("Banner", 0, node("nl", 3, "Banner", "Max@nl_banner"))));
        for (TpAdType type : TYPES) {
            // No listener is passed; the slots skip a null listener, so the loads still run.
            MaxSdk.getAdModel(type).LoadAD("nl_" + type, CUSTOM_DATA, null, null);
        }
        pump(20);
        for (TpAdType type : TYPES) {
            // The type name is the assert message, so a failure names the format.
            assertTrue(type.name(), MaxSdk.getAdModel(type).IsAdLoaded("nl_" + type));
        }
    }

    @Test
    public void appOpenThatFailsToDisplayIsReportedAndNoLongerShowing() throws Exception {
        Activity game = init(config(slot("AppOpen", 0, node("df", 3, "AppOpen", "Max@max_open_df"))));
        Recorder recorder = load("AppOpen");
        TpApi.Show(game, "AppOpen");
        // The display-failure callback is called directly on the slot's MAX listener, after the
        // show has set showing.
        SplashAdManager.getInstance().findSlot("max_open_df").adListener.onAdDisplayFailed(null, new MaxError(-23, "Display failed"));
        assertTrue(recorder.names().contains("OnAdFail"));
        // The failure clears showing, so the slot no longer reports itself as on screen.
        assertFalse(SplashAdManager.getInstance().IsAdShowing("max_open_df"));
    }

    /**
     * Builds response parameters whose server bundle holds a custom_parameters bundle with the
     * given adprice string. The bid response and placement id are fixed.
     */
    static MaxAdapterResponseParameters params(String adprice) {
        Bundle custom = new Bundle();
        custom.putString("adprice", adprice);
        Bundle server = new Bundle();
        server.putBundle("custom_parameters", custom);
        return new MaxAdapterResponseParameters() {
            public String getBidResponse() { return "bid"; }
            public String getThirdPartyAdPlacementId() { return "placement"; }
            public Bundle getServerParameters() { return server; }
        };
    }

    /**
     * Records each adapter callback as a short name. Load failures append the error code, for
     * example "interFailed204".
     */
    static class Calls implements MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        final List<String> calls;
        Calls(List<String> calls) { this.calls = calls; }
        public void onInterstitialAdLoaded() { calls.add("interLoaded"); }
        public void onInterstitialAdLoadFailed(MaxAdapterError error) { calls.add("interFailed" + error.getCode()); }
        public void onInterstitialAdDisplayed() { calls.add("interDisplayed"); }
        public void onInterstitialAdHidden() { calls.add("interHidden"); }
        public void onRewardedAdLoaded() { calls.add("rewardLoaded"); }
        public void onRewardedAdLoadFailed(MaxAdapterError error) { calls.add("rewardFailed" + error.getCode()); }
        public void onRewardedAdDisplayed() { calls.add("rewardDisplayed"); }
        public void onRewardedAdVideoStarted() { calls.add("videoStarted"); }
        public void onRewardedAdVideoCompleted() { calls.add("videoCompleted"); }
        public void onRewardedAdHidden() { calls.add("rewardHidden"); }
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its children in child order, or null if none matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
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
