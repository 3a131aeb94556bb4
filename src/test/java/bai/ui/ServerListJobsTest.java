/*
 * Tests the server list page opened from the home screen: its free and VIP tabs, expanding the
 * free list, picking free, VIP and smart entries, refreshing pings and backing out. setUp points
 * every listed server at one loopback ServerSocket, writes that list to a temp file and passes its
 * path to AppHarness.startServer through the stub.servers property. The list page is built by
 * hand, so openList and backHome play the system's part. They pause and stop home, build the page
 * from the intent home started, and when the page closes they hand home its result and resume it.
 * Rows are read by drawing each adapter position afresh, not from the views on screen.
 */
package bai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bige0.shadowsocksr.Tunnel;
import com.hotspot.vpn.free.vpn.proxy.master.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import app.AppConfig;
import app.util.DrawableCache;
import app.vpn.ApiManager;
import app.vpn.SplashManager;
import bai.ui.dialog.PingProgressDialog;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import stubserver.ApiStubServer;
import user.manager.CredentialStore;
import vpn.VpnController;

/**
 * The jobs of the server list, started from the home screen's server row. Every server of the stand-in
 * server's list is placed on one local port, so the pings the app measures are real and quick.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListJobsTest {
    /**
     * Text colors a ping label takes: GREEN with a measured ping such as 42ms, RED with a failed
     * one shown as "--".
     */
    private static final int GREEN = 0xFF03BF16;
    private static final int RED = 0xFFD90030;

    /**
     * Used to call home's pause, stop, restart, start and resume by hand, since no system moves
     * home through its lifecycle here.
     */
    private final Instrumentation system = InstrumentationRegistry.getInstrumentation();
    /**
     * Every listed server points at this one socket; the code never accepts on it, so pings
     * complete against its backlog of 100, and closing it makes every later ping fail.
     */
    private ServerSocket serverPort;
    /**
     * The server list as rewritten in setUp; serverNamed and freeNames look servers up in it by
     * name and by the vip field.
     */
    private JSONArray servers;
    private ApiStubServer server;
    /**
     * The intent home started for the list page, kept by openList so backHome can hand home a
     * result for that same intent.
     */
    private Intent listIntent;

    @Before
    public void setUp() throws Exception {
        SplashManager.getInstance(null).release(); // a splash screen left by another test
        // Port 0 lets the system choose a free port; the address is the loopback one, so pings
        // never leave the machine.
        serverPort = new ServerSocket(0, 100, InetAddress.getLoopbackAddress());
        servers = new JSONArray(new String(
                Files.readAllBytes(Paths.get("stubs/stubserver/servers.json")), StandardCharsets.UTF_8));
        // Rewrites ip and port of every entry in place, so the JSON written below and the copy
        // kept in servers agree.
        for (int i = 0; i < servers.length(); i++) {
            servers.getJSONObject(i).put("ip", serverPort.getInetAddress().getHostAddress())
                    .put("port", serverPort.getLocalPort());
        }
        File file = File.createTempFile("servers", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), servers.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around startServer, so the rewritten list reaches this server
        // and no later start in another test.
        System.setProperty("stub.servers", file.getPath());
        server = AppHarness.startServer();
        System.clearProperty("stub.servers");
        // app statics outlive a test: no tunnel and no membership from an earlier one
        VpnController.disconnect();
        // A last code of -1 means no membership, so the VIP rows stay locked unless a test signs a
        // member in.
        ApiManager.getInstance().setLastCode(-1);
    }

    @After
    public void tearDown() throws Exception {
        // the system destroys the finished splash screen, which releases its manager for the next launch
        SplashManager.getInstance(null).release();
        VpnController.disconnect();
        ApiManager.getInstance().setLastCode(-1);
        AppConfig.vipState = 0;
        server.stop();
        // Closed after the server stops; ServerSocket.close has no effect when refreshing already
        // closed it.
        serverPort.close();
    }

    @Test
    public void openShowsFreeAndVipServersOnTheFreeTabAndTabsSwitch() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        ServerListActivity list = openList(home).get();

        // Before expanding, the free list shows four rows, each a free server with no VIP badge, a
        // measured ping in GREEN and the not-picked image.
        List<View> free = rows(list.findViewById(R.id.free_list));
        assertEquals(4, free.size());
        for (View row : free) {
            assertTrue(freeNames().contains(name(row)));
            assertEquals(View.GONE, row.findViewById(R.id.img_vip).getVisibility());
            assertTrue(ping(row).getText().toString().matches("\\d+ms"));
            assertEquals(GREEN, ping(row).getCurrentTextColor());
            assertTrue(shows(row.findViewById(R.id.server_state), "server_drawable/server_not_clicked.png"));
        }
        // The VIP list holds five rows; Los Angeles carries the badge and the us flag.
        View losAngeles = row(list.findViewById(R.id.vip_list), "Los Angeles");
        assertEquals(5, rows(list.findViewById(R.id.vip_list)).size());
        assertEquals(View.VISIBLE, losAngeles.findViewById(R.id.img_vip).getVisibility());
        assertTrue(shows(losAngeles.findViewById(R.id.chann_id_img), "country_drawable/us.png"));

        // The free tab shows first; rl_right switches to the VIP list and rl_left switches back,
        // each hiding the other.
        assertEquals(View.VISIBLE, list.findViewById(R.id.free_list_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.vip_list).getVisibility());
        list.findViewById(R.id.rl_right).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.free_list_layout).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.vip_list).getVisibility());
        list.findViewById(R.id.rl_left).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.free_list_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.vip_list).getVisibility());
    }

    @Test
    public void expandShowsEveryFreeServerAndCollapseTheFirstFourAgain() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        ServerListActivity list = openList(home).get();
        ListView freeList = list.findViewById(R.id.free_list);
        List<String> firstFour = names(freeList);

        // server_switch_layout toggles the free list: the first tap lists all five free servers
        // with the first four in their old order, and the second tap shows the same four again.
        list.findViewById(R.id.server_switch_layout).performClick();
        List<String> all = names(freeList);
        assertEquals(5, all.size());
        assertTrue(all.containsAll(freeNames()));
        assertEquals(firstFour, all.subList(0, 4));

        list.findViewById(R.id.server_switch_layout).performClick();
        assertEquals(firstFour, names(freeList));
    }

    @Test
    public void pickingAFreeServerClosesTheListTearsDownTheTunnelAndTheNextConnectUsesIt() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        // Connecting first gives a tunnel profile to compare against, so the pick below must be a
        // server that this profile does not name.
        connect(home);
        String before = Tunnel.profile();
        ActivityController<ServerListActivity> list = openList(home);
        ListView freeList = list.get().findViewById(R.id.free_list);
        int position = freeToConnect(freeList, before);
        String name = names(freeList).get(position);
        // The pick closes the list, ends the tunnel and clears its profile; home's row shows the
        // picked name and clickRouter reports it with vip state 0.
        shadowOf(freeList).performItemClick(position);
        backHome(home, list);

        assertEquals(name, text(home, R.id.svn_coutry_info));
        assertFalse(VpnController.isConnected());
        assertNull(Tunnel.profile());
        JSONObject click = lastReceived("/V1/clickRouter");
        assertEquals(0, click.getInt("click_vip_state"));
        JSONObject picked = serverNamed(name);
        assertEquals(picked.getString("country_name"), click.getString("country_name"));
        assertEquals(picked.getString("ip"), click.getString("ip"));

        // The next connect builds its profile with the picked server's password, and the device
        // record on the server shows the picked host.
        connect(home);
        assertTrue(Tunnel.profile().contains(picked.getString("password")));
        assertEquals(picked.getString("host"),
                server.state().getJSONArray("devices").getJSONObject(0).getString("connected_host"));
    }

    @Test
    public void aVipServerOpensTheStoreForANonMemberAndPicksNothing() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        String row = text(home, R.id.svn_coutry_info);
        ActivityController<ServerListActivity> list = openList(home);
        list.get().findViewById(R.id.rl_right).performClick();
        ListView vipList = list.get().findViewById(R.id.vip_list);
        // For a non-member the Tokyo row starts the store marked as from server_list and reports
        // vip state 1, while the list stays open; back then closes it and home's row is unchanged.
        shadowOf(vipList).performItemClick(names(vipList).indexOf("Tokyo"));

        Intent store = AppHarness.waitForStart(SupperActivity.class, 1000);
        assertNotNull(store);
        assertEquals("server_list", store.getStringExtra("page_from"));
        assertFalse(list.get().isFinishing());
        assertEquals(1, lastReceived("/V1/clickRouter").getInt("click_vip_state"));
        list.get().findViewById(R.id.back_listview_layout).performClick();
        backHome(home, list);
        assertEquals(row, text(home, R.id.svn_coutry_info));
    }

    @Test
    public void aMemberPicksAVipServerAndTheListMarksIt() throws Exception {
        // The account is subscribed on the server, and its uid and password are saved in the
        // credential store before launch, so the app starts as a member with code 100.
        String uid = server.addAccount("secret123", "member@example.com");
        server.setSubscribed(uid, true);
        CredentialStore.getInstance().load(RuntimeEnvironment.getApplication());
        CredentialStore.getInstance().saveUid(uid);
        CredentialStore.getInstance().savePassword(uid, "secret123");
        HomeActivity home = AppHarness.launchHome();
        assertEquals(100, ApiManager.getInstance().getLastCode());

        ActivityController<ServerListActivity> list = openList(home);
        list.get().findViewById(R.id.rl_right).performClick();
        ListView vipList = list.get().findViewById(R.id.vip_list);
        shadowOf(vipList).performItemClick(names(vipList).indexOf("Tokyo"));
        backHome(home, list);
        assertEquals("Tokyo", text(home, R.id.svn_coutry_info));

        ServerListActivity again = openList(home).get();
        // On the next visit only the Tokyo row shows the picked image; every free row shows the
        // not-picked one.
        for (View row : rows(again.findViewById(R.id.vip_list))) {
            assertEquals(name(row).equals("Tokyo"),
                    shows(row.findViewById(R.id.server_state), "server_drawable/server_clicked.png"));
        }
        for (View row : rows(again.findViewById(R.id.free_list))) {
            assertTrue(shows(row.findViewById(R.id.server_state), "server_drawable/server_not_clicked.png"));
        }
    }

    @Test
    public void smartConnectClosesTheListAndTheHomeRowShowsIt() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        ActivityController<ServerListActivity> list = openList(home);
        ListView freeList = list.get().findViewById(R.id.free_list);
        // A free server is picked first, so the smart pick below visibly replaces a manual one on
        // home's row.
        String name = names(freeList).get(0);
        shadowOf(freeList).performItemClick(0);
        backHome(home, list);
        assertEquals(name, text(home, R.id.svn_coutry_info));

        list = openList(home);
        // fast_servers picks smart connect. Home's row then shows the smart_connect label, and on
        // the next visit the smart row carries the picked image while no free row does.
        list.get().findViewById(R.id.fast_servers).performClick();
        backHome(home, list);
        assertEquals(home.getString(R.string.smart_connect), text(home, R.id.svn_coutry_info));

        ServerListActivity again = openList(home).get();
        assertTrue(shows(again.findViewById(R.id.fast_server_img), "server_drawable/server_clicked.png"));
        for (View row : rows(again.findViewById(R.id.free_list))) {
            assertTrue(shows(row.findViewById(R.id.server_state), "server_drawable/server_not_clicked.png"));
        }
    }

    @Test
    public void refreshingMeasuresEveryServerAgainAndShowsTheNewPings() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        ActivityController<ServerListActivity> page = openList(home);
        ServerListActivity list = page.get();
        assertTrue(ping(rows(list.findViewById(R.id.free_list)).get(0)).getText().toString().matches("\\d+ms"));
        // the servers stop answering: every new measurement is a failure
        serverPort.close();
        // The refresh shows a PingProgressDialog that is still open right after the tap.
        list.findViewById(R.id.start_ping).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PingProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After 10 s the dialog is gone; expanding then shows all ten rows (five free plus five
        // VIP), each with "--" in RED.
        AppHarness.run(10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        list.findViewById(R.id.server_switch_layout).performClick();
        List<View> rows = rows(list.findViewById(R.id.free_list));
        rows.addAll(rows(list.findViewById(R.id.vip_list)));
        assertEquals(10, rows.size());
        for (View row : rows) {
            assertEquals("--", ping(row).getText().toString());
            assertEquals(RED, ping(row).getCurrentTextColor());
        }

        // a refresh left before it ends goes with the page, and the next visit refreshes the lists
        list.findViewById(R.id.start_ping).performClick();
        // Destroying the page mid-refresh dismisses the dialog, and after the wait
        // AppConfig.refreshServers is set.
        page.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppHarness.run(10000);
        assertTrue(AppConfig.refreshServers);
    }

    @Test
    public void refreshAsksToDisconnectWhenConnectedAndOnlyWarnsWithoutNetwork() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        connect(home);
        ServerListActivity list = openList(home).get();
        // The network info is kept so it can be restored; while it is null, refresh shows only the
        // confirm_8 dialog, and dismissing it leaves the tunnel up.
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list.findViewById(R.id.start_ping).performClick();
        assertEquals(list.getString(R.string.confirm_8_message), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        AppHarness.run(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(VpnController.isConnected());

        shadowOf(network).setActiveNetworkInfo(online);
        // Online and connected, refresh first asks with confirm_1. Its positive button disconnects
        // and clears the profile, and only then does the ping dialog show.
        list.findViewById(R.id.start_ping).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.confirm_1_message), message(confirm));
        assertTrue(VpnController.isConnected());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        assertFalse(VpnController.isConnected());
        assertNull(Tunnel.profile());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PingProgressDialog);
    }

    @Test
    public void backWithoutAPickLeavesTheHomeSelection() throws Exception {
        HomeActivity home = AppHarness.launchHome();
        ActivityController<ServerListActivity> list = openList(home);
        ListView freeList = list.get().findViewById(R.id.free_list);
        // freeToConnect is called twice on the same list with the same profile, so both calls give
        // the same position and the name read matches the row clicked.
        String name = names(freeList).get(freeToConnect(freeList, ""));
        shadowOf(freeList).performItemClick(freeToConnect(freeList, ""));
        backHome(home, list);
        connect(home);
        // The number of clickRouter bodies after the pick; leaving the list by back must not add
        // one.
        int clicks = server.state().getJSONObject("received").getJSONArray("/V1/clickRouter").length();

        list = openList(home);
        list.get().findViewById(R.id.back_listview_layout).performClick();
        backHome(home, list);
        assertEquals(name, text(home, R.id.svn_coutry_info));
        assertTrue(VpnController.isConnected());
        assertEquals(clicks, server.state().getJSONObject("received").getJSONArray("/V1/clickRouter").length());
    }

    /** Taps the home screen's server row and opens the page it starts, as the system would. */
    private ActivityController<ServerListActivity> openList(HomeActivity home) {
        // Lets the click lock of any earlier tap run out before the server row is tapped.
        AppHarness.run(1100);
        home.findViewById(R.id.channel_chose).performClick();
        // Matched with filterEquals, so extras play no part; the intent found is the one backHome
        // answers.
        listIntent = nextStarted(new Intent(home, ServerListActivity.class));
        // Home is paused and stopped before the page is set up, the order the system uses when one
        // activity covers another.
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        return Robolectric.buildActivity(ServerListActivity.class, listIntent).setup();
    }

    /** The page has closed: the system hands home its result and resumes it, then destroys the page. */
    private void backHome(HomeActivity home, ActivityController<ServerListActivity> list) {
        assertTrue(list.get().isFinishing());
        // The page is paused before home gets its result and resumes, and it is stopped and
        // destroyed only after, the order the system follows on finish.
        list.pause();
        shadowOf(home).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        list.stop().destroy();
        // Lets work posted by home's resume run before the test reads home's views.
        AppHarness.run(500);
    }

    /** Taps connect and grants the VPN permission the way the system would; returns once connected. */
    private void connect(HomeActivity home) {
        AppHarness.run(1100);
        home.findViewById(R.id.open_click).performClick();
        Intent request = null;
        // Polls every 100 ms for up to 8 s for a started intent that matches the consent intent
        // VpnService.prepare gives; each round also drains the intents that do not match.
        for (int t = 0; t < 8000 && request == null; t += 100) {
            AppHarness.run(100);
            request = nextStarted(VpnService.prepare(home));
        }
        // Answers the consent request with RESULT_OK, as granting the permission would, then waits
        // for the tunnel to come up.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        AppHarness.run(1000);
        assertTrue(VpnController.isConnected());
    }

    /** The next intent some screen started (for a result or not) that matches the given one, or null. */
    private static Intent nextStarted(Intent wanted) {
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the application's started-intent queue up to the first match; intents before it
        // are consumed and later calls no longer see them.
        for (Intent next = started.getNextStartedActivity(); next != null; next = started.getNextStartedActivity()) {
            // filterEquals compares action, data, type, component, package and categories, not
            // extras.
            if (next.filterEquals(wanted)) {
                return next;
            }
        }
        return null;
    }

    /** The position of a listed free server that a free user can connect to (not busy) and that the tunnel profile does not name. */
    private int freeToConnect(ListView freeList, String profile) throws Exception {
        List<String> names = names(freeList);
        for (int i = 0; i < names.size(); i++) {
            JSONObject server = serverNamed(names.get(i));
            // busy 0 marks a server a free user can connect to. A null profile accepts any such
            // server; otherwise a server whose password appears in the profile is skipped, since
            // the tests find that password in the profile after connecting.
            if (server.getInt("busy") == 0 && (profile == null || !profile.contains(server.getString("password")))) {
                return i;
            }
        }
        // Fails the test at once when every listed free row is busy or already named by the
        // profile.
        throw new AssertionError("no free server to connect to in " + names);
    }

    private JSONObject lastReceived(String path) throws Exception {
        // Waits 500 ms for requests in flight, then returns the latest body on that path; if the
        // path was never received, getJSONArray throws JSONException.
        AppHarness.run(500);
        JSONArray bodies = server.state().getJSONObject("received").getJSONArray(path);
        return bodies.getJSONObject(bodies.length() - 1);
    }

    /** The server of that name as the stand-in server lists it. */
    private JSONObject serverNamed(String name) throws Exception {
        for (int i = 0; i < servers.length(); i++) {
            if (servers.getJSONObject(i).getString("name").equals(name)) {
                return servers.getJSONObject(i);
            }
        }
        // A name not in the list gives null.
        return null;
    }

    private List<String> freeNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < servers.length(); i++) {
            // vip 0 marks a free server; names are kept in list order.
            if (servers.getJSONObject(i).getInt("vip") == 0) {
                names.add(servers.getJSONObject(i).getString("name"));
            }
        }
        return names;
    }

    /** The rows a list shows, drawn by its own adapter. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a new row each time, so a row reflects
            // the adapter's current data even for positions not on screen.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static View row(ListView list, String name) {
        for (View row : rows(list)) {
            if (name(row).equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(name(row));
        }
        return names;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.chann_contry_text)).getText().toString();
    }

    private static TextView ping(View row) {
        return row.findViewById(R.id.ping_text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the image shows the asset under assets/res/ (the app's drawable cache holds one bitmap per path). */
    private static boolean shows(View view, String asset) {
        Drawable drawable = ((ImageView) view).getDrawable();
        Drawable expected = DrawableCache.getInstance().loadDrawable(view.getContext(), "assets/res/" + asset);
        // Compares bitmap identity: the cache keeps one bitmap per path, so the same object means
        // the same asset, and a drawable that is not a bitmap gives false.
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() == ((BitmapDrawable) expected).getBitmap();
    }
}
