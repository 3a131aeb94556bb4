/*
 * Resets the ServerRepository singleton through reflection, asks it to refresh from the local test
 * server, and then runs the looper until the list arrives before checking its order and its
 * length. A second part calls sortByPing directly on a hand-built list to pin down where a blank
 * ping lands.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.ServerInfo;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** ServerSorter.sortByPing as smart connect uses it: the usable servers of the server's list, lowest ping first. */
@RunWith(RobolectricTestRunner.class)
public class ServerSorterTest {
    private ApiStubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smartConnectTakesUsableServersLowestPingFirst() throws Exception {
        server = AppHarness.startServer();
        // a fresh repository, as at a new launch (the singleton lives on from other tests)
        Field instance = ServerRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // ApiManager's last code is reset along with the repository, so the refresh starts from
        // the same state as a first launch.
        ApiManager.getInstance().setLastCode(-1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServerRepository.getInstance().refreshServers(activity, false);
        // Runs the looper in 100 ms steps, at most 50 times, so the asynchronous refresh gets
        // about 5 s to fill the list.
        for (int i = 0; i < 50 && ServerRepository.getInstance().getServers(activity).isEmpty(); i++) {
            AppHarness.run(100);
        }
        // free, available and not busy: Amsterdam 60, London 64, New York 82, Singapore 158 (Paris 61 is busy)
        String[] order = {"Amsterdam", "London", "New York", "Singapore"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ServerRepository.getInstance().getServer(activity, i).getName());
        }
        // Past the last usable server getServer returns null rather than wrapping around, so these
        // four names make up the whole list.
        assertNull(ServerRepository.getInstance().getServer(activity, order.length));

        // a server listed without a ping goes after every server with one
        ArrayList<ServerInfo> list = new ArrayList<>();
        // Pings are strings; the empty one is not read as zero, so it sorts last, after 100.
        for (String ping : new String[]{"100", "", "50"}) {
            list.add(new ServerInfo(new JSONObject().put("ping", ping)));
        }
        ServerSorter.getInstance().sortByPing(list);
        assertEquals("50", list.get(0).getPing());
        assertEquals("100", list.get(1).getPing());
        assertEquals("", list.get(2).getPing());
    }
}
