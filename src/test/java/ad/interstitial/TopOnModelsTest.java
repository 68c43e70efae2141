/*
 * Drives each TopOn ad format end to end through TpApi. Banner and MREC are drawn into the game's
 * content view and removed by Close, while splash and the native interstitial open their own
 * activities, which the tests build from the started intent. Each test checks the listener's event
 * order, the cpm and revenue in the reports, and that the view or activity is gone afterwards. The
 * tap helpers on ATBannerView and ATSplashAd simulate a user's click, and
 * com.anythink.StandInSettings.fill switches off TopOn fill.
 */
package ad.interstitial;

import static ad.bigcard.MaxModelsTest.find;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.splashad.api.ATSplashAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import sdk.ad.topon.TopOnInterstitialNativeActivity;
import sdk.ad.topon.TopOnSplashActivity;

import t.sdk.api.R;
import t.sdk.api.SdkTestBase;
import t.sdk.api.TpApi;

public class TopOnModelsTest extends SdkTestBase {
    /**
     * The full event order of an ad that loads, shows, is clicked once and is closed.
     */
    static final List<String> SHOWN = asList("OnAdGroupLoadStart", "OnAdLoad", "OnAdImpression", "OnAdClick", "OnAdClose");

    @Test
    public void bannerShowsInTheGameAndClosesOnClose() throws Exception {
        Activity game = init(config(slot("Banner", 0, node("tb", 3, "Banner", "topon_banner"))));
        Recorder recorder = load("Banner");
        // GetPrice gives 2.0, not the node's config price of 3.
        assertEquals(2.0, TpApi.GetPrice("Banner"), 1e-6);
        TpApi.Show(game, "Banner");
        pump(20);
        // The banner is searched for under the content root, so Show must have added it there.
        // Tapping it produces OnAdClick.
        find(game.findViewById(android.R.id.content), ATBannerView.class).tap();
        TpApi.Close(game, "Banner");
        pump(20);
        assertEquals(SHOWN, recorder.names());
        assertEquals(2.0, recorder.report("OnAdImpression").cpm, 1e-6);
        // revenue is cpm / 1000: 2.0 gives 0.002, reported as a number in vl_revenue and as a
        // six-decimal string in revenue.
        assertEquals(0.002, recorder.report("OnAdImpression").vl_revenue, 1e-9);
        assertEquals("0.002000", recorder.report("OnAdImpression").revenue);
        assertFalse(TpApi.IsAvaiable("Banner"));
        // After Close the slot is no longer available and the content view is empty.
        assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void mrecBindsTheMaterialAndClosesOnClose() throws Exception {
        Activity game = init(config(slot("MREC", 0, node("tm", 3, "MREC", "topon_mrec"))));
        Recorder recorder = load("MREC");
        TpApi.Show(game, "MREC");
        pump(20);
        // The CTA's text carries the unit id, which shows the ad material was bound to the MREC
        // layout.
        TextView cta = game.findViewById(R.id.native_cta);
        assertTrue(cta.getText().toString().contains("topon_mrec"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_close).getVisibility());
        cta.performClick();
        TpApi.Close(game, "MREC");
        pump(20);
        assertEquals(SHOWN, recorder.names());
        assertEquals(2.0, recorder.report("OnAdClick").cpm, 1e-6);
        // The CTA view is gone after Close, so the whole MREC layout was removed.
        assertNull(game.findViewById(R.id.native_cta));
        assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void splashShowsInItsActivityAndDismisses() throws Exception {
        Activity game = init(config(slot("AppOpen", 0, node("ts", 3, "AppOpen", "topon_splash"))));
        Recorder recorder = load("AppOpen");
        TpApi.Show(game, "AppOpen");
        pump(20);
        // Show starts TopOnSplashActivity through an intent. Robolectric records it without
        // creating the activity, so the test builds the activity from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(TopOnSplashActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(TopOnSplashActivity.class, intent).setup().get();
        pump(20);
        ATSplashAd.lastShown.tap();
        // watch() advances the main looper clock so the splash can run to its end and finish.
        watch();
        assertEquals(SHOWN, recorder.names());
        assertTrue(recorder.rewarded);
        assertTrue(splash.isFinishing());
        Thread.sleep(1000); // the time limit between two loads of a slot
        // A fresh load must succeed once the splash has closed and the wait between loads has
        // passed.
        load("AppOpen");
    }

    @Test
    public void splashThatIsNotReadyIsDismissedOnTheMainThreadAfterFiveSeconds() throws Exception {
        Activity game = init(config(slot("AppOpen", 0, node("tt", 3, "AppOpen", "topon_splash_late"))));
        // With TopOn fill off, the splash activity opens without an ad. It is built by hand with
        // the SplashAdUnitId extra, since Show is never called.
        com.anythink.StandInSettings.fill = false;
        List<Boolean> closedOnMain = new ArrayList<>();
        // This override only records whether OnAdClose ran on the main looper's thread.
        TpApi.SetAdListener("AppOpen", new Recorder() {
            @Override
            public void OnAdClose(String slotId, String codeId, String sm, boolean isReward) {
                closedOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        TpApi.Load("AppOpen", CUSTOM_DATA);
        pump(20);
        Intent intent = new Intent(game, TopOnSplashActivity.class).putExtra("SplashAdUnitId", "topon_splash_late");
        Activity splash = Robolectric.buildActivity(TopOnSplashActivity.class, intent).setup().get();
        // Waiting past five seconds of real time, then pumping, lets the activity's own close run.
        // Exactly one close, on the main thread, is expected.
        Thread.sleep(5200);
        pump(20);
        assertEquals(asList(true), closedOnMain);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void nativeInterstitialClosesAfterItsCountdown() throws Exception {
        Activity game = init(config(slot("Interstitial", 0, node("tn", 3, "Interstitial", "topon_inter"))));
        Recorder recorder = load("Interstitial");
        TpApi.Show(game, "Interstitial");
        pump(20);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(TopOnInterstitialNativeActivity.class, intent).setup().get();
        pump(20);
        // The close button stays GONE during the countdown. A click on the title gives OnAdClick,
        // then await polls until the countdown ends, shows the button and sets the timer text
        // INVISIBLE.
        View close = screen.findViewById(R.id.btn_close);
        assertEquals(View.GONE, close.getVisibility());
        screen.findViewById(R.id.native_title).performClick();
        await(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txt_ad_time).getVisibility());
        close.performClick();
        assertEquals(SHOWN, recorder.names());
        assertEquals(2.0, recorder.report("OnAdClose").cpm, 1e-6);
        assertTrue(screen.isFinishing());
        assertFalse(TpApi.IsAvaiable("Interstitial"));
    }
}
