/*
 * Posts a body built by RequestBuilder to a local test server and checks both outcomes of
 * UploadClient: the JSON reply on success, and an empty string for an unknown path or a port with
 * nothing listening. The server is started fresh before each test and stopped after it, and
 * AppHarness.giveAndroidId runs first because the built body must carry a non-empty android_id.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import harness.AppHarness;
import stubserver.ApiStubServer;

/** Every caller retries while a request gives "": a failed request must give "", a good one its body. */
@RunWith(RobolectricTestRunner.class)
public class UploadClientTest {
    private ApiStubServer server;

    @Before
    public void startServer() {
        server = ApiStubServer.start(0);
        AppHarness.giveAndroidId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void failedRequestGivesEmptyAndGoodOneItsBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String body = RequestBuilder.buildBody(context, new JSONObject().put("app_status", "on"));

        JSONObject answer = new JSONObject(UploadClient.post(server.baseUrl() + "/V1/app", body, context));
        assertEquals(1, answer.getInt("status"));
        JSONObject received = server.state().getJSONObject("received").getJSONArray("/V1/app").getJSONObject(0);
        assertEquals("on", received.getString("app_status"));
        // buildBody adds common fields beside the caller's own; the channel value and a non-empty
        // android_id are checked here.
        assertEquals("google", received.getString("channel"));
        assertTrue(received.getString("android_id").length() > 0);

        // A path the server does not serve also counts as a failure, not only a refused
        // connection.
        assertEquals("", UploadClient.post(server.baseUrl() + "/V1/nowhere", body, context));
        String deadUrl = server.baseUrl();
        server.stop();
        assertEquals("", UploadClient.post(deadUrl + "/V1/app", body, context));
        assertEquals("", UploadClient.fetch(deadUrl + "/V1/checkSpeed"));
        // A new server is started so that the @After method has a running server to stop.
        server = ApiStubServer.start(0);
    }
}
