/*
 * Runs the home screen's jobs end to end: launch and sign-in, smart and manual connect,
 * disconnect, the free-time countdown with its reward video, and the checks for no network and
 * busy servers. Every test starts and ends with newProcess, which resets the singletons and static
 * fields that a new process would have fresh. Each test gets a newly started ApiStubServer, whose
 * received map records each body the app sends. Screens are built by hand from the intents the app
 * starts: openHome builds home from the splash's intent, pickFreeServer runs the list page, and
 * connect answers the VPN consent request. No system runs those steps under Robolectric.
 */
package bai.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bige0.shadowsocksr.Tunnel;
import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.AppConfig;
import app.model.ServerInfo;
import app.util.DrawableCache;
import bai.ui.GradeUI;
import app.vpn.ApiManager;
import app.vpn.ServerRepository;
import app.vpn.ServerSelection;
import app.vpn.SplashManager;
import app.vpn.TimeManager;
import bai.ui.FirstActivity;
import bai.ui.ServerBusyActivity;
import bai.ui.ServerListActivity;
import bai.ui.VideoConfirmActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;
import vpn.VpnController;

/** The home screen's jobs, run from the launcher against the API stand-in server and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private ApiStubServer server;
    /**
     * The controller of the home screen openHome built last; pickFreeServer pauses, stops,
     * restarts and resumes home through it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        // Called in both setUp and tearDown, so state left by a failing test does not reach the
        // next one.
        newProcess();
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        newProcess();
        server.stop();
    }

    /**
     * Launch (jobs 1, 5, 6): the splash signs the device in; the next launch keeps the uid, the free time left and
     * resends the unreported session; a subscribed account starts as a member, without countdown.
     */
    @Test
    public void launchSignsInAndTheNextLaunchKeepsUidTimeAndSession() throws Exception {
        FirstActivity splash = AppHarness.launch();
        // 700 ms into the splash, the first child of its layout reads Loading followed by one to
        // three dots.
        AppHarness.run(700);
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        String loading = text(layout.getChildAt(0));
        assertTrue(loading, loading.matches("Loading\\.{1,3}"));
        // Allows up to 15 s for the splash to sign in and start home.
        HomeActivity first = openHome(AppHarness.waitForStart(HomeActivity.class, 15000), splash);
        // The uid the server recorded for the first device is the one the app signed in with, and
        // one server_new call fetched the list.
        String uid = server.state().getJSONArray("devices").getJSONObject(0).getString("uid");
        assertEquals(uid, AppConfig.currentAccount.getUid());
        assertEquals(1, received("/V1/server_new").length());
        assertEquals(View.VISIBLE, first.findViewById(R.id.user_free_time).getVisibility());
        // A new device starts with 30 minutes of free time.
        assertEquals("00:30:00", text(first, R.id.user_free_time));

        connect(first);
        // After 2.5 s connected, the label shows the time manager's current remaining text.
        AppHarness.run(2500);
        assertEquals(TimeManager.getInstance().getRemainingText(first), text(first, R.id.user_free_time));
        home.pause().stop().destroy();
        AppHarness.run(100);
        // Destroying home stops the countdown. After at least 2 s connected the count is at most
        // 1800 - 2 = 1798 s, and it is unchanged 1.5 s later.
        long left = TimeManager.getInstance().getRemainingSeconds();
        assertTrue(left <= 1798);
        AppHarness.run(1500);
        assertEquals(left, TimeManager.getInstance().getRemainingSeconds());
        // Subscribing the account on the server and then resetting the statics makes the next
        // launch start as a member.
        server.setSubscribed(uid, true);
        newProcess();

        HomeActivity second = launchHome();
        assertEquals(uid, AppConfig.currentAccount.getUid());
        // Still one account: the second launch reused the stored uid instead of signing up again.
        assertEquals(1, server.state().getJSONArray("accounts").length());
        assertEquals(left, TimeManager.getInstance().getRemainingSeconds());
        JSONArray speeds = received("/V1/speed");
        JSONObject resent = null;
        // Keeps the last speed report of type 3, the session left unreported when home was
        // destroyed; it must carry traffic and the host of the last connect status.
        for (int i = 0; i < speeds.length(); i++) {
            if (speeds.getJSONObject(i).getInt("type") == 3) {
                resent = speeds.getJSONObject(i);
            }
        }
        assertNotNull("the unreported session was resent (type 3)", resent);
        assertTrue(Long.parseLong(resent.getString("rx_total")) > 0);
        assertEquals(last("/V1/connectStatus").getString("host"), resent.getString("host"));
        assertEquals(100, ApiManager.getInstance().getLastCode());
        // A member sees no countdown, and connecting does not spend the free seconds kept from
        // before.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.user_free_time).getVisibility());
        connect(second);
        AppHarness.run(1500);
        assertEquals(left, TimeManager.getInstance().getRemainingSeconds());
    }

    /** Leaving the splash at once (job 1): its steps still queued open nothing and fail nothing. */
    @Test
    public void leavingTheSplashAtOnceOpensNothing() {
        // The splash is finished right after launch, and for 4 s nothing starts home.
        AppHarness.launch().finish();
        AppHarness.closeSplash();
        assertNull(AppHarness.waitForStart(HomeActivity.class, 4000));
    }

    /** Smart connect (jobs 2, 8): the first server in smart order, its row, the reports; back keeps the tunnel. */
    @Test
    public void smartConnectTakesTheFirstServerAndReportsIt() throws Exception {
        HomeActivity activity = launchHome();
        assertEquals("Smart Connect", text(activity, R.id.svn_coutry_info));
        connect(activity);

        // Index 0 of the repository's list is the server smart connect must take; the profile ends
        // with "@" plus its ip and port.
        ServerInfo first = ServerRepository.getInstance().getServer(activity, 0);
        assertEquals("Connected", text(activity, R.id.connect_state));
        assertSame(((BitmapDrawable) DrawableCache.getInstance().loadDrawable(activity, "assets/res/home_drawable/connected.png")).getBitmap(),
                ((BitmapDrawable) HomeActivity.connectButton.getBackground()).getBitmap());
        assertTrue(Tunnel.profile().endsWith("@" + first.getIp() + ":" + first.getPort()));
        assertEquals(first.getName(), text(activity, R.id.svn_coutry_info));
        TextView ping = activity.findViewById(R.id.select_country_ping);
        int ms = Integer.parseInt(ping.getText().toString().replace("ms", ""));
        // The ping color follows thresholds: 120 ms gives 0xFF03BF16, 300 ms gives 0xFFF59A23
        // (above 150, below 500), and 600 ms gives 0xFFD90030.
        assertEquals(ms <= 150 ? 0xFF03BF16 : ms < 500 ? 0xFFF59A23 : 0xFFD90030, ping.getCurrentTextColor());
        // The last connect status sent is status 2 with the connected server's host.
        JSONObject status = last("/V1/connectStatus");
        assertEquals(2, status.getInt("status"));
        assertEquals(first.getHost(), status.getString("host"));
        // The googleCheck report arrives within 3.5 s with net_state connect_success.
        AppHarness.run(3500);
        assertEquals("connect_success", last("/V1/googleCheck").getString("net_state"));

        // Back is consumed (onKeyDown returns true) and the tunnel keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(VpnController.isConnected());
        assertTrue(Tunnel.isRunning());
    }

    /**
     * Disconnect (job 4): a tap while connecting asks (dialog 7) and confirming stops the attempt; a tap while
     * connected takes the tunnel down, reports the session and the first disconnect asks for a rating.
     */
    @Test
    public void disconnectStopsAnAttemptOrReportsTheSessionAndAsksForARating() throws Exception {
        HomeActivity activity = launchHome();
        // The second tap comes while the first is still connecting and asks with confirm_7.
        // Confirming stops the attempt, so no consent request is left and the tunnel never starts.
        tapConnect();
        tapConnect();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_7_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.run(3000);
        assertNull(vpnRequest(activity));
        assertFalse(Tunnel.isRunning());
        assertEquals("Tap to connect", text(activity, R.id.connect_state));

        connect(activity);
        AppHarness.run(1000);
        // Disconnecting after at least 2 s connected sends a type 1 speed report with its connect
        // time, traffic and host, and the first disconnect starts the rating page.
        tapConnect();
        AppHarness.run(1000);
        assertFalse(Tunnel.isRunning());
        assertEquals("Tap to connect", text(activity, R.id.connect_state));
        JSONObject speed = last("/V1/speed");
        assertEquals(1, speed.getInt("type"));
        assertTrue(speed.getLong("connect_time") >= 2);
        assertTrue(speed.getLong("rx_total") > 0);
        assertEquals(last("/V1/connectStatus").getString("host"), speed.getString("host"));
        assertNotNull(AppHarness.waitForStart(GradeUI.class, 500));

        // a last traffic reading from the engine with no new bytes leaves the tunnel counted as down
        activity.sendBroadcast(new Intent("bai.DataReceiver").setPackage(activity.getPackageName())
                .putExtra("tx_total", 0L).putExtra("rx_total", speed.getLong("rx_total")).putExtra("rx_speed", "0 Bytes/s"));
        // The broadcast carries the same rx_total as the last report and zero tx, so no new bytes
        // arrived, and the controller counts the tunnel as down.
        AppHarness.run(100);
        assertFalse(VpnController.isConnected());
    }

    /** Manual connect (job 3): a picked server is the one connected to; a busy pick sends a free user to the busy page. */
    @Test
    public void manualPickConnectsToItAndABusyPickIsRefused() throws Exception {
        HomeActivity activity = launchHome();
        // pickFreeServer with false takes the first free server that is not busy; the profile then
        // ends with ":password@ip:port" of that server.
        ServerInfo picked = pickFreeServer(activity, false);
        assertEquals(picked.getName(), text(activity, R.id.svn_coutry_info));
        connect(activity);
        assertEquals("Connected", text(activity, R.id.connect_state));
        assertTrue(Tunnel.profile().endsWith(":" + picked.getPassword() + "@" + picked.getIp() + ":" + picked.getPort()));

        // Picking a busy server ends the running tunnel; a free user's connect then opens the busy
        // page and never asks for consent.
        pickFreeServer(activity, true);
        assertFalse(Tunnel.isRunning());
        tapConnect();
        assertNotNull(AppHarness.waitForStart(ServerBusyActivity.class, 2000));
        AppHarness.run(1500);
        assertNull(vpnRequest(activity));
        assertFalse(Tunnel.isRunning());
    }

    /**
     * Free time and traffic (jobs 5, 6): the engine's traffic reaches the interval report; the countdown stops the
     * tunnel at zero; then connect offers the reward video, which adds the reward time.
     */
    @Test
    public void freeTimeRunsOutAndTheRewardVideoGivesMore() throws Exception {
        HomeActivity activity = launchHome();
        // With 11 s left, 11 s of connection run the countdown to zero, which stops the tunnel and
        // shows 00:00:00.
        TimeManager.getInstance().setRemainingTime(11);
        connect(activity);
        AppHarness.run(11000);
        assertFalse(Tunnel.isRunning());
        assertEquals("00:00:00", text(activity, R.id.user_free_time));
        assertEquals("Tap to connect", text(activity, R.id.connect_state));
        // The first speed report is the interval one, type 2, and it already counts received
        // traffic.
        JSONArray speeds = received("/V1/speed");
        assertEquals(2, speeds.getJSONObject(0).getInt("type"));
        assertTrue(speeds.getJSONObject(0).getLong("rx_total") > 0);

        // At zero, connect starts the reward video page (page_type 2) instead of asking for
        // consent; watching it takes the time from 00:00:00 to 01:00:00.
        tapConnect();
        Intent offer = AppHarness.waitForStart(VideoConfirmActivity.class, 1000);
        assertEquals(2, offer.getIntExtra("page_type", 0));
        assertNull(vpnRequest(activity));
        VideoConfirmActivity page = AppHarness.open(VideoConfirmActivity.class, offer);
        assertTrue(clickText(page.getWindow().getDecorView(), page.getString(R.string.watch_video)));
        AppHarness.run(500);
        assertEquals("01:00:00", text(activity, R.id.user_free_time));
    }

    /** Network check (job 7) and an exhausted list (job 2): dialog 8 and nothing connects; dialog 5 offers the list. */
    @Test
    public void noNetworkOrNoUsableServerConnectsNothing() throws Exception {
        // The default server is replaced by one whose every listed server is busy. The list is
        // written to a temp file and passed through stub.servers, and the finally block clears the
        // property even when the start fails.
        server.stop();
        JSONArray busy = new JSONArray(new String(Files.readAllBytes(new File("stubs/stubserver/servers.json").toPath()),
                StandardCharsets.UTF_8));
        for (int i = 0; i < busy.length(); i++) {
            busy.getJSONObject(i).put("busy", 1);
        }
        File file = File.createTempFile("busy", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), busy.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.servers", file.getPath());
        try {
            server = AppHarness.startServer();
        } finally {
            System.clearProperty("stub.servers");
        }
        HomeActivity activity = launchHome();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Offline, a connect tap shows only the confirm_8 dialog, and after 3 s nothing has
        // connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapConnect();
        AppHarness.run(100);
        assertEquals(activity.getString(R.string.confirm_8_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppHarness.run(3000);
        assertNull(vpnRequest(activity));
        assertEquals("Tap to connect", text(activity, R.id.connect_state));

        // Online with every server busy, within 4 s the confirm_5 dialog shows. Its positive
        // button starts the server list for a result.
        shadowOf(cm).setActiveNetworkInfo(network);
        tapConnect();
        AppHarness.run(4000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_5_message), shadowOf(dialog).getMessage().toString());
        assertNull(vpnRequest(activity));
        assertEquals("Tap to connect", text(activity, R.id.connect_state));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.class.getName(), list.intent.getComponent().getClassName());
    }

    // ----- helpers -----

    /** What a fresh process starts with: the app's statics as a new start of the app has them. */
    private static void newProcess() {
        SplashManager.getInstance(null).release();
        // Tunnel.stop is called only while the tunnel runs; the controller's state is reset either
        // way.
        if (Tunnel.isRunning()) {
            Tunnel.stop(RuntimeEnvironment.getApplication());
        }
        VpnController.setState(VpnController.STATE_STOPPED);
        // The countdown timer is static and may be left over from an earlier home screen.
        if (HomeActivity.timer != null) {
            HomeActivity.timer.cancel();
        }
        ApiManager.getInstance().setLastCode(-1);
        AppConfig.currentAccount = null;
        AppConfig.connectStarted = false;
        AppConfig.pingStarted = false;
        AppConfig.ratingShown = false;
        // The chained assignment resets all three host fields to one value in a single statement.
        HomeActivity.serverHost = HomeActivity.lastHost = HomeActivity.pendingHost = "";
        HomeActivity.serverIndex = 0;
        // Clearing the manual pick and both selection flags makes home's row start at Smart
        // Connect, as smartConnectTakesTheFirstServer expects.
        ServerSelection.getInstance().manualServer = null;
        ServerSelection.getInstance().manualSelected = false;
        ServerSelection.getInstance().smartSelected = false;
    }

    private HomeActivity launchHome() {
        FirstActivity splash = AppHarness.launch();
        return openHome(AppHarness.waitForStart(HomeActivity.class, 15000), splash);
    }

    /** Opens the home screen the splash asked for; the finished splash is taken down as the system would. */
    private HomeActivity openHome(Intent intent, FirstActivity splash) {
        assertNotNull("the launch reached the home screen", intent);
        // The splash must have finished itself; its manager is then released, as the system's
        // destroy of the splash would do.
        assertTrue(splash.isFinishing());
        SplashManager.getInstance(splash).release();
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Lets work posted during home's setup run before the test reads its views.
        AppHarness.run(300);
        return home.get();
    }

    /** A tap on the connect button, after the button's one-second lock has passed. */
    private static void tapConnect() {
        AppHarness.run(1100);
        HomeActivity.connectButton.performClick();
    }

    /** Taps connect, answers the VPN permission request as the system would, and waits for the tunnel. */
    private static void connect(HomeActivity activity) {
        tapConnect();
        // Polls every 50 ms for up to 10 s. Each poll drains started-for-result intents up to the
        // consent one, so app screens started in the meantime are consumed.
        for (int t = 0; t < 10000; t += 50) {
            ShadowActivity.IntentForResult request = vpnRequest(activity);
            if (request != null) {
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
                AppHarness.run(1000);
                assertTrue(VpnController.isConnected());
                return;
            }
            AppHarness.run(50);
        }
        fail("no VPN permission request");
    }

    /** The next VPN permission request the screen made (an intent naming no screen of the app), or null. */
    private static ShadowActivity.IntentForResult vpnRequest(Activity activity) {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // App screens are started by component; the consent intent names none, so a null
            // component marks it.
            if (request.intent.getComponent() == null) {
                return request;
            }
        }
        return null;
    }

    /** Opens the server list from the server row and picks the first free server that is (or is not) busy. */
    private ServerInfo pickFreeServer(HomeActivity activity, boolean busy) {
        AppHarness.run(1100);
        activity.findViewById(R.id.channel_chose).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.class.getName(), request.intent.getComponent().getClassName());
        // Home is paused and stopped before the list is built, in the order the system uses when
        // the list covers it.
        home.pause().stop();
        ActivityController<ServerListActivity> list = Robolectric.buildActivity(ServerListActivity.class, request.intent).setup();
        ListView free = list.get().findViewById(R.id.free_list);
        int position = 0;
        // Walks the selection's free list to the first server whose busy flag matches the one
        // asked for; the list must hold such a server.
        while (ServerSelection.getInstance().getFreeServers().get(position).isBusy() != busy) {
            position++;
        }
        ServerInfo picked = ServerSelection.getInstance().getFreeServers().get(position);
        // Clicks with the position as the id too and no row view, the way the list would report
        // the tap.
        free.performItemClick(null, position, position);
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        // Home gets a cancelled result for the list's intent before it restarts and resumes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        home.restart().resume();
        AppHarness.run(300);
        return picked;
    }

    private JSONArray received(String path) throws Exception {
        JSONObject all = server.state().getJSONObject("received");
        // A path the server never received gives an empty array, so callers can count or scan it
        // without a check.
        return all.has(path) ? all.getJSONArray(path) : new JSONArray();
    }

    private JSONObject last(String path) throws Exception {
        JSONArray bodies = received(path);
        // Fails with the path named when nothing was received on it, instead of an index error.
        assertTrue("the server received " + path, bodies.length() > 0);
        return bodies.getJSONObject(bodies.length() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * A depth-first search for a TextView with the label. From a match it climbs the parents to
     * the first view with a click listener and clicks that, so a label inside a clickable layout
     * still works. A match with no clickable ancestor lets the search go on.
     */
    private static boolean clickText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
