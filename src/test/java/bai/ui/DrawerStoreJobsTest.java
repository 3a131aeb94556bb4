/*
 * Drives the home screen's drawer through its store, upgrade and rating items, reusing the drawer,
 * dialog and server-wait helpers of DrawerPagesJobsTest. Each test launches home through
 * AppHarness against a freshly started ApiStubServer. It then checks what the app shows, which
 * screens it starts and which API paths it sends to. setUp and tearDown reset the statics these
 * tests touch: the splash manager, the last API code, billing's paid switch and the VIP fields of
 * AppConfig. Those values live on in the test process from one test to the next.
 */
package bai.ui;

import static bai.ui.DrawerPagesJobsTest.awaitDialog;
import static bai.ui.DrawerPagesJobsTest.awaitReceived;
import static bai.ui.DrawerPagesJobsTest.confirm;
import static bai.ui.DrawerPagesJobsTest.shows;
import static bai.ui.DrawerPagesJobsTest.tapDrawer;
import static bai.ui.DrawerPagesJobsTest.tapDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.AppConfig;
import app.rating.RatingPrompt;
import app.vpn.ApiManager;
import app.vpn.SplashManager;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** The store, upgrade and rating items of the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerStoreJobsTest {
    /**
     * Started in setUp and stopped in tearDown; the tests read its received map to learn which API
     * paths the app called and with what body.
     */
    private ApiStubServer server;

    @Before
    public void setUp() {
        SplashManager.getInstance(null).release(); // a splash screen left by another test
        ApiManager.getInstance().setLastCode(-1); // as a fresh start: no member yet
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        SplashManager.getInstance(null).release();
        // Billing's paid switch is static; left on, the next test's first purchase would no longer
        // fail as storeFails expects.
        BillingClient.setPaidForTest(false);
        ApiManager.getInstance().setLastCode(-1);
        // Cleared together with the last code, so no later test starts with membership left by a
        // purchase here.
        AppConfig.vipEnabled = false;
        AppConfig.vipState = 0;
        server.stop();
    }

    @Test
    public void storeFailsWhileBillingIsUnpaidAndMakesAMemberWhenItPays() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        // tapDrawerItem returns the intent the drawer tap started for the store; the test then
        // builds the store page from that intent itself.
        Intent intent = tapDrawerItem(home, R.id.layout_go_premium, SupperActivity.class);
        assertEquals("left", intent.getStringExtra("page_from"));
        SupperActivity store = AppHarness.open(SupperActivity.class, intent);
        // On open the year plan carries the choice image; tapping the week plan moves the choice
        // image to it and gives the year button its plain image back.
        assertTrue(shows(store.findViewById(R.id.btn_year).getBackground(), "assets/res/store_drawable/year_price_7_choice.png"));
        store.findViewById(R.id.btn_week).performClick();
        assertTrue(shows(store.findViewById(R.id.btn_week).getBackground(), "assets/res/store_drawable/week_price_choice.png"));
        assertTrue(shows(store.findViewById(R.id.btn_year).getBackground(), "assets/res/store_drawable/year_price_7.png"));
        // The free-time label on home stays visible while the user is not a member; its hiding
        // later is the sign that the purchase made one.
        View freeTime = home.findViewById(R.id.user_free_time);
        assertEquals(View.VISIBLE, freeTime.getVisibility());

        AppHarness.run(1100); // past the drawer tap's click lock
        // With billing unpaid the purchase tap shows the payment_failed toast, reports no order,
        // keeps the code off 100 and leaves the store open.
        store.findViewById(R.id.sub_now_layout).performClick();
        AppHarness.run(100);
        assertEquals(store.getString(R.string.payment_failed), ShadowToast.getTextOfLatestToast());
        // 100 is the last code once a member, as the paid path below shows, so anything else means
        // no membership yet.
        assertNotEquals(100, ApiManager.getInstance().getLastCode());
        assertEquals(View.VISIBLE, freeTime.getVisibility());
        assertFalse(store.isFinishing());
        assertFalse(server.state().getJSONObject("received").has("/V1/reportOrder"));

        // From here purchases succeed; another 1100 ms passes so the second tap is not swallowed
        // by the click lock of the first.
        BillingClient.setPaidForTest(true);
        AppHarness.run(1100);
        store.findViewById(R.id.sub_now_layout).performClick();
        // Waits for the server to receive the order report, then reads the body the app sent: the
        // sku, a non-empty token and the signed-in uid.
        JSONObject order = awaitReceived(server, "/V1/reportOrder");
        assertEquals("spvp0004", order.getString("sku"));
        assertFalse(order.getString("token").isEmpty());
        assertEquals(AppConfig.currentAccount.getUid(), order.getString("uid"));
        assertEquals(100, ApiManager.getInstance().getLastCode());
        // A successful purchase hides the free time, sets code 100 and finishes the store page.
        assertEquals(View.GONE, freeTime.getVisibility());
        assertTrue(store.isFinishing());
    }

    @Test
    public void upgradeAsksTheServerAndOpensTheStorePageOnlyForANewVersion() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        // The current network info is kept so it can be put back; with none active, the upgrade
        // tap shows only the confirm_8 dialog and never calls checkUpdate.
        ConnectivityManager cm = home.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tapDrawer(home, R.id.layout_upgrade_app);
        confirm(awaitDialog(home.getString(R.string.confirm_8_message)));
        assertFalse(server.state().getJSONObject("received").has("/V1/checkUpdate"));
        shadowOf(cm).setActiveNetworkInfo(online);

        // With the server's version equal to the app's, confirming the confirm_9 dialog starts no
        // activity.
        server.setCurrentVersion("1.0.0"); // the app's own version
        tapDrawer(home, R.id.layout_upgrade_app);
        confirm(awaitDialog(home.getString(R.string.confirm_9_message)));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // A newer version brings the confirm_10 dialog, whose confirmation starts a market intent
        // for this package, aimed at the store app's package.
        server.setCurrentVersion("1.1.0");
        tapDrawer(home, R.id.layout_upgrade_app);
        confirm(awaitDialog(home.getString(R.string.confirm_10_message)));
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    /**
     * Sends only an ACTION_DOWN at x and y 5, with down time equal to event time; the assertions
     * after each touch show the star view takes its mark from that one event.
     */
    private static void touch(StarIconView stars, float x) {
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
    }

    @Test
    public void rateUsSendsFiveStarsToTheStoreAndFewerToFeedback() {
        HomeActivity home = AppHarness.launchHome();
        GradeUI page = AppHarness.open(GradeUI.class, tapDrawerItem(home, R.id.layout_rate_us, GradeUI.class));
        AppHarness.run(100);
        // The star view is the first child of the star layout; submit stays disabled until a mark
        // is set.
        StarIconView stars = (StarIconView) ((LinearLayout) page.findViewById(R.id.grade_star_layout)).getChildAt(0);
        View submit = page.findViewById(R.id.grade_submit);
        assertFalse(submit.isEnabled());
        // With five stars sharing the width evenly each spans 0.2 of it, so 0.45 lies between 0.4
        // and 0.6 and yields a mark of 3.
        touch(stars, stars.getMeasuredWidth() * 0.45f); // within the third star
        assertEquals(3f, stars.getPointStarMark(), 0f);
        assertTrue(submit.isEnabled());
        // A mark under five starts the feedback screen and finishes the rating page.
        submit.performClick();
        assertNotNull(AppHarness.waitForStart(FeedbackActivity.class, 500));
        assertTrue(page.isFinishing());

        // the rating prompt shown after a disconnect opens the same screen
        new RatingPrompt().show(home);
        // RatingPrompt starts GradeUI itself; the test waits for that intent and builds the page
        // from it.
        GradeUI prompt = AppHarness.open(GradeUI.class, AppHarness.waitForStart(GradeUI.class, 500));
        AppHarness.run(100);
        stars = (StarIconView) ((LinearLayout) prompt.findViewById(R.id.grade_star_layout)).getChildAt(0);
        // Touching at the full width gives the top mark of 5, and submitting it starts the market
        // intent for the app instead of feedback.
        touch(stars, stars.getMeasuredWidth());
        assertEquals(5f, stars.getPointStarMark(), 0f);
        prompt.findViewById(R.id.grade_submit).performClick();
        Intent market = shadowOf(prompt).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());
    }
}
