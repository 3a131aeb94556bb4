/*
 * Tests AccountManager against a fresh ApiStubServer, started before and stopped after each test.
 * Before each test the app's base URL points at that server and the device gets an ANDROID_ID. One
 * test pins which inputs the two validators accept. The other fills a subscribed account's device
 * slots, logs in, and waits on a latch for the callback thread before checking the status, the
 * account and the stored credentials.
 */
package user.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.callback.LoginCallback;
import app.config.ApiEndpoints;
import app.model.Account;
import app.net.UploadClient;
import harness.AppHarness;
import stubserver.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private ApiStubServer server;

    @Before
    public void startServer() {
        server = ApiStubServer.start(0);
        ApiEndpoints.getInstance().setBaseUrl(server.baseUrl());
        AppHarness.giveAndroidId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void validationRefusesEmptyFieldsAndBadPasswords() {
        AccountManager manager = AccountManager.getInstance();
        // Blank, whitespace-only and null inputs fail isValidInput; isValidFormat refuses letters
        // alone and text with a space, and accepts letters mixed with digits.
        assertFalse(manager.isValidInput(""));
        assertFalse(manager.isValidInput("   "));
        assertFalse(manager.isValidInput(null));
        assertTrue(manager.isValidInput("100001"));
        assertFalse(manager.isValidFormat("abc"));
        assertFalse(manager.isValidFormat("abc 12345"));
        assertTrue(manager.isValidFormat("abc123"));
    }

    /** A subscribed account signed in on more devices than the server allows answers status 4. */
    @Test
    public void loginToOverusedVipAccountGivesStatusFourAndKeepsCredentials() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String uid = server.addAccount("pass123", "vip@example.com");
        server.setSubscribed(uid, true);
        // Signs the account in from MAX_VIP_DEVICES other device IDs, other1 upward, so this
        // phone's login is one more than the server allows.
        for (int i = 1; i <= ApiStubServer.MAX_VIP_DEVICES; i++) {
            JSONObject other = new JSONObject().put("android_id", "other" + i).put("uid", uid).put("password", "pass123");
            UploadClient.post(ApiEndpoints.getInstance().getChangeAccountUrl(), other.toString(), context);
        }

        // One-element arrays let the anonymous callback write results that the test thread reads
        // after the latch.
        final int[] status = {0};
        final Account[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        AccountManager.getInstance().login(context, uid, "pass123", new LoginCallback() {
            @Override
            public void onSuccess(int loginStatus, Account account) {
                status[0] = loginStatus;
                result[0] = account;
                done.countDown();
            }

            @Override
            public void onError(int loginStatus, String message) {
                status[0] = loginStatus;
                done.countDown();
            }
        });
        // The callback arrives on another thread; await returns false and fails the test if none
        // comes within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // Status 4 must arrive through onSuccess, since the next lines read the account that only
        // onSuccess sets.
        assertEquals(4, status[0]);
        assertEquals(uid, result[0].getUid());
        assertTrue(result[0].getSubStatus());
        // The other devices plus this one: with a limit of N, the account lists N + 1 device
        // managers.
        assertEquals(ApiStubServer.MAX_VIP_DEVICES + 1, result[0].getDeviceManagers().size());
        // Even an overused login leaves the account and its password stored.
        assertEquals(uid, CredentialStore.getInstance().getAccount().getUid());
        assertEquals("pass123", CredentialStore.getInstance().getPassword(uid));
    }
}
