/*
 * Base class for the account screen tests under Robolectric. setUp gives the emulated phone a
 * random ANDROID_ID and starts the local API server through AppHarness. tearDown stops the server
 * and resets static app state that would otherwise carry into the next test. The helpers launch
 * the home screen, wait for started screens, click views and then drain the main looper, and read
 * what the server received, mailed or stored per device. Waits poll in 50 ms steps and end in an
 * assertion.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.AppConfig;
import app.config.ApiEndpoints;
import app.net.UploadClient;
import app.vpn.ApiManager;
import app.vpn.SplashManager;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** Setup and helpers of the account screens' job tests: the stand-in server, the launch, taps and dialogs. */
public abstract class AccountJobsBase {
    ApiStubServer server;
    String androidId;

    @Before
    public void setUp() {
        // a phone always has an ANDROID_ID; Robolectric starts without one
        androidId = UUID.randomUUID().toString().substring(0, 16);
        // androidId is the first 16 characters of a random UUID, for example 1b4e28ba-2fa1-11, so
        // each test registers as a different phone on the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        server = AppHarness.startServer();
        // Static flags survive between tests in one JVM, so they are put back to their starting
        // values here and in tearDown.
        AppConfig.vipRemoved = false;
    }

    @After
    public void tearDown() {
        server.stop();
        // the system destroys the finished splash screen, which releases its manager for the next launch
        SplashManager.getInstance(null).release();
        ApiManager.getInstance().setLastCode(-1);
        AppConfig.vipState = 0;
    }

    /** Another phone (or this one, earlier) signs into the account on the server. */
    void signInElsewhere(String phoneId, String name, String uid, String password) throws Exception {
        // The body carries the other phone's own android_id and device name with the account's
        // credentials. It is posted straight to the change-account URL, so the server records that
        // device without launching anything.
        JSONObject body = new JSONObject().put("android_id", phoneId).put("device_name", name)
                .put("uid", uid).put("password", password);
        UploadClient.post(ApiEndpoints.getInstance().getChangeAccountUrl(), body.toString(), RuntimeEnvironment.getApplication());
    }

    /** Launches the app and waits until the home screen's own account fetch has been applied. */
    HomeActivity launchHome() {
        HomeActivity home = AppHarness.launchHome();
        // Waits for a second /Api/index body, then runs 300 ms more so that its reply is handled
        // before the test reads the screen.
        waitFor(() -> received("/Api/index").length() >= 2);
        AppHarness.run(300);
        return home;
    }

    Intent fromHeaderIntent(HomeActivity home, Class<? extends Activity> screen) {
        // started then returns the intent the tap fired, or fails if the expected screen never
        // started.
        home.findViewById(R.id.menu_top).performClick();
        return started(screen);
    }

    <T extends Activity> T fromHeader(HomeActivity home, Class<T> screen) {
        // The screen is built from the intent the tap produced, so any extras the home screen set
        // reach it.
        return AppHarness.open(screen, fromHeaderIntent(home, screen));
    }

    static Intent started(Class<? extends Activity> screen) {
        // Waits up to 5000 ms; null means the screen never started, and the failure names it.
        Intent intent = AppHarness.waitForStart(screen, 5000);
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        return intent;
    }

    /** Opens the drawer as its animation would run with frames drawn (build-recipe.md pitfall 11). */
    static void openDrawer(HomeActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        // At most 200 frames of 16 ms each, about 3.2 s. computeScroll advances the drawer's
        // settling on each frame.
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static void tap(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void click(View view) {
        // Resetting first means getLatestAlertDialog returns only a dialog shown after this click,
        // not one from an earlier step.
        ShadowAlertDialog.reset();
        view.performClick();
        // Idling runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clickable view that carries the given label. */
    static void tapText(Activity screen, String label) {
        ShadowAlertDialog.reset();
        // startsWith lets a label match text that continues after it; the first match in tree
        // order wins.
        View view = find(screen.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(label));
        assertNotNull("no " + label, view);
        // The label's TextView may sit inside a clickable row, so the loop climbs the parents
        // until it reaches the view that holds the listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void assertMessage(String expected) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", so the comparison fails with a
        // readable message instead of throwing.
        assertEquals(expected, String.valueOf(shadowOf(dialog).getMessage()));
        dialog.dismiss();
    }

    static void waitFor(BooleanSupplier condition) {
        // t counts run time in milliseconds: 8000 / 50 gives at most 160 rounds before the final
        // assertion.
        for (int t = 0; t < 8000 && !condition.getAsBoolean(); t += 50) {
            AppHarness.run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches depth first, testing a parent before its children, and returns the first view that
     * matches or null.
     */
    static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ViewGroup rows(DeviceListActivity list) {
        return list.findViewById(R.id.device_list);
    }

    static View row(DeviceListActivity list, String name) {
        ViewGroup rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched on the exact device_name text; null means no row has that name.
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.device_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    JSONArray received(String path) {
        // received maps each request path to the bodies the server got; a path never called yields
        // an empty array.
        JSONArray list = server.state().optJSONObject("received").optJSONArray(path);
        return list == null ? new JSONArray() : list;
    }

    int mailCount() {
        return server.state().optJSONArray("mails").length();
    }

    /**
     * Looks up the server's device list by android_id; null when that phone has no device record.
     */
    JSONObject deviceOf(String phoneId) throws Exception {
        JSONArray devices = server.state().getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (phoneId.equals(devices.getJSONObject(i).getString("android_id"))) {
                return devices.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject device() throws Exception {
        // This test's own phone, with the id set in setUp.
        return deviceOf(androidId);
    }
}
