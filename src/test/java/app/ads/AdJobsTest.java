/*
 * Runs the app's launch, connect and purchase flows while reading which ads appear. Each test
 * starts with the ad singletons reset through reflection and with the non-member state set. A
 * launch builds FirstActivity from the launcher intent and waits for the HomeActivity it starts.
 * The test then checks the ad frames' views and the interstitial events written to the log under
 * the app's tag. Purchase is simulated with BillingClient.setPaidForTest, which tearDown turns off
 * again.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.hotspot.vpn.free.vpn.proxy.master.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import app.AppConfig;
import app.vpn.ApiManager;
import app.vpn.SplashManager;
import bai.ui.FirstActivity;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** Ads for non-members: the splash and home native ads, the interstitial at its positions, none for a member. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * The headline text both native ad frames are expected to show.
     */
    private static final String HEADLINE = "Ad: YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    private ApiStubServer server;
    private ActivityController<FirstActivity> splash;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // the ad singletons live on from other tests in this JVM: start them afresh, as a new process would
        for (Class<?> type : new Class<?>[] {AdManager.class, FacebookManager.class, UnityAdsManager.class, NativeAdLoader.class}) {
            // Each class's static "instance" field is set back to null through reflection.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SplashManager.getInstance(null).release();
        notMember();
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        BillingClient.setPaidForTest(false);
        notMember();
    }

    private static void notMember() {
        // The last code -1, vipState 0 and vipEnabled false make the non-member state that each
        // test starts and ends in.
        ApiManager.getInstance().setLastCode(-1);
        AppConfig.vipState = 0;
        AppConfig.vipEnabled = false;
    }

    @Test
    public void nonMemberSeesEveryAdAndMemberNone() {
        // first launch: the splash only records that it ran; home shows its native ad on resume
        HomeActivity first = launchHome();
        // On the first launch the splash frame stays empty, and home shows the headline with the
        // body hidden and the icon removed.
        assertEquals(0, splashFrame().getChildCount());
        FrameLayout homeFrame = first.findViewById(R.id.admob_native_ad);
        assertEquals(View.VISIBLE, homeFrame.getVisibility());
        assertEquals(HEADLINE, ((TextView) homeFrame.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.INVISIBLE, homeFrame.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, homeFrame.findViewById(R.id.ad_app_icon).getVisibility());
        close();

        // second launch: the splash's bottom frame shows a native ad
        HomeActivity second = launchHome();
        assertEquals(View.VISIBLE, splashFrame().getVisibility());
        assertEquals(HEADLINE, ((TextView) splashFrame().findViewById(R.id.ad_headline)).getText().toString());

        // connect success shows the interstitial at position 2; its dismissal records ad_close_time
        ShadowLog.clear();
        connect(second);
        assertTrue(logged("event: show_full_ad_2"));
        // A positive close time shows that the interstitial was dismissed and its dismissal was
        // saved.
        assertTrue(second.getSharedPreferences("full_ad_close", 0).getLong("ad_close_time", 0) > 0);
        // the next one loads 3 s after the dismissal; a tap on the connected button disconnects (position 3)
        AppHarness.run(3500);
        HomeActivity.connectButton.performClick();
        AppHarness.run(500);
        assertTrue(logged("event: show_full_ad_3"));

        // the user buys: a member from now on; the home frame is emptied and no later launch shows an ad
        BillingClient.setPaidForTest(true);
        second.findViewById(R.id.user_sub_time).performClick();
        AppHarness.run(500);
        // After the purchase the last code reads 100 and the home ad frame has no children.
        assertEquals(100, ApiManager.getInstance().getLastCode());
        assertEquals(0, ((ViewGroup) second.findViewById(R.id.admob_native_ad)).getChildCount());
        close();
        ShadowLog.clear();
        HomeActivity third = launchHome();
        assertEquals(0, splashFrame().getChildCount());
        assertEquals(0, ((ViewGroup) third.findViewById(R.id.admob_native_ad)).getChildCount());
        // the interstitial has loaded again by now, yet the connect shows none
        connect(third);
        // Nothing about full or native ads is logged after the purchase, though the interstitial
        // has loaded again.
        assertFalse(logged("show_full_ad_"));
        assertFalse(logged("show_native_ad_"));
    }

    /** Starts the app from its launcher and opens the home screen it asks for. */
    private HomeActivity launchHome() {
        // With the choreographer paused, frames come only in 16 ms steps as the clock advances.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FirstActivity.class.getName());
        splash = Robolectric.buildActivity(FirstActivity.class, launcher).setup();
        // Waits up to 15000 ms for the splash to start HomeActivity; a null result fails the test.
        Intent intent = AppHarness.waitForStart(HomeActivity.class, 15000);
        assertNotNull(intent);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return home.get();
    }

    /** The splash's bottom frame (the second child of its layout). */
    private FrameLayout splashFrame() {
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        // The content view's first child is the splash layout, and its child at index 1 is the
        // bottom frame.
        return (FrameLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    /** The user leaves the app: both screens close. */
    private void close() {
        splash.pause().stop().destroy();
        home.pause().stop().destroy();
        AppHarness.run(200);
    }

    /** Taps connect, grants the VPN permission and waits for the tunnel. */
    private void connect(HomeActivity activity) {
        HomeActivity.connectButton.performClick();
        ShadowActivity.IntentForResult request = null;
        // Polls up to 100 times at 50 ms steps, at most 5 s. Each poll takes the next started
        // intent and skips any whose requestCode is -1, the code a start without a result is
        // recorded with.
        for (int i = 0; i < 100 && (request == null || request.requestCode == -1); i++) {
            AppHarness.run(50);
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(request);
        // Answers the permission request with RESULT_OK, then allows 1000 ms for the tunnel to
        // come up.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppHarness.run(1000);
    }

    private static boolean logged(String text) {
        // Matches any log message under the app's tag that contains the text, so a prefix such as
        // "show_full_ad_" covers every position.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpddeyVpn")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
