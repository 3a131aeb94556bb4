/*
 * Drives LogoutManager.logout through a callback that counts its calls and releases a latch, first
 * against a port with nothing listening and then against the same port once a server comes up
 * late. The port is taken from a server that is started and stopped at once, so the second case
 * can later start a server on exactly the port the retries are aimed at.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.SimpleCallback;
import harness.AppHarness;
import stubserver.ApiStubServer;

/** logout posts the order report, trying 3 times 1 s apart, and calls back once either way. */
@RunWith(RobolectricTestRunner.class)
public class LogoutManagerTest {
    private ApiStubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void retriesUntilServerAnswersAndCallsBackOnce() throws Exception {
        ApiStubServer gone = AppHarness.startServer();
        int port = gone.port();
        gone.stop();

        // no server: all three tries fail, the callback still comes once
        AtomicInteger done = new AtomicInteger();
        // Three tries 1 s apart finish within the 5 s wait; the await result itself is not
        // asserted, only the call count.
        logout(new JSONObject().put("uid", "1").put("sku", "spvp0001").put("token", "t1"), done).await(5, TimeUnit.SECONDS);
        assertEquals(1, done.get());

        // the server comes up after the first try: a retry reaches it
        AtomicInteger later = new AtomicInteger();
        CountDownLatch latch = logout(new JSONObject().put("uid", "1").put("sku", "spvp0001").put("token", "t2"), later);
        // After half a second the first try has failed and the next one is still about half a
        // second off, so a server started now is reached by a retry.
        Thread.sleep(500);
        server = ApiStubServer.start(port);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The extra wait gives a second, unwanted onDone time to show up before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(1, later.get());
        JSONArray orders = server.state().getJSONObject("received").getJSONArray("/V1/reportOrder");
        // Exactly one reportOrder body arrived: the first run's tries reached nothing, and the
        // second run stops retrying after its first success.
        assertEquals(1, orders.length());
        assertEquals("t2", orders.getJSONObject(0).getString("token"));
        assertEquals("spvp0001", orders.getJSONObject(0).getString("sku"));
    }

    /**
     * The latch is released by the first onDone, while count tallies every call, so a repeated
     * callback is still caught.
     */
    private static CountDownLatch logout(JSONObject json, final AtomicInteger count) {
        final CountDownLatch latch = new CountDownLatch(1);
        LogoutManager.getInstance().logout(RuntimeEnvironment.getApplication(), json, new SimpleCallback() {
            @Override
            public void onDone() {
                count.incrementAndGet();
                latch.countDown();
            }
        });
        return latch;
    }
}
