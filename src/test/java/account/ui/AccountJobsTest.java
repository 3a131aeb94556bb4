/*
 * Drives the account screens end to end against the `server` object inherited from
 * AccountJobsBase. Each test adds accounts on the server, launches the home screen and reaches a
 * screen through the drawer header or the user page. It then types into fields, taps buttons and
 * checks both the message shown and what the server received or now stores. The tests share
 * AppConfig.currentAccount, the server's state and CredentialStore, and some steps set
 * currentAccount to null so a screen takes its no-account path. A screen opened with
 * AppHarness.open is built from the intent that started(...) returns for it.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.AppConfig;
import bai.ui.home.HomeActivity;
import harness.AppHarness;
import user.manager.CredentialStore;

/** The account screens' jobs, each started from the home screen's drawer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountJobsBase {
    /**
     * The account is subscribed, so the drawer's free-time line is visible before login and hidden
     * once this account is shown.
     */
    @Test
    public void logInFromDrawerHeader() throws Exception {
        String uid = server.addAccount("secret1", "member@example.com");
        server.setSubscribed(uid, true);
        HomeActivity home = launchHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_free_time).getVisibility());
        // With no current account, the drawer header leads to LoginActivity; later tests reach
        // UserActivity from the same header while an account is set.
        AppConfig.currentAccount = null;
        LoginActivity login = fromHeader(home, LoginActivity.class);

        type(login, R.id.edit_account, uid);
        // Only the uid is typed, so the screen rejects the attempt itself: the server has received
        // no /Api/changeAccount request.
        tap(login, R.id.login_button_layout);
        assertMessage("Please enter the correct content!");
        assertEquals(0, received("/Api/changeAccount").length());

        type(login, R.id.edit_password, "wrong1");
        tap(login, R.id.login_button_layout);
        assertMessage("Wrong password");

        type(login, R.id.edit_password, "secret1");
        tap(login, R.id.login_button_layout);
        assertMessage("Login successful");
        // A good login finishes the login screen, and the device record the server holds now names
        // the new uid.
        assertTrue(login.isFinishing());
        assertEquals(uid, device().getString("uid"));
        openDrawer(home);
        // The header shows the uid after a "Uid:" prefix and the account's email as stored by
        // addAccount.
        assertEquals("Uid:" + uid, text(home, R.id.user_id));
        assertEquals("member@example.com", text(home, R.id.user_email));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.user_free_time).getVisibility());
    }

    /** The user page shows the account; binding an email needs the code the server mailed. */
    @Test
    public void userPageBindsEmailWithMailedCode() throws Exception {
        HomeActivity home = launchHome();
        // launchHome leaves a current account set, and its uid is what the user page must show.
        String uid = AppConfig.currentAccount.getUid();
        // Built with a controller rather than AppHarness.open, so it can be paused while the email
        // screens run and resumed at the end to check that it shows the bound address.
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class,
                fromHeaderIntent(home, UserActivity.class)).setup();
        assertEquals("UID:" + uid, text(user.get(), R.id.user_account));
        // The account has no email yet, so the row shows the bind prompt, and the device row
        // counts this one device as 1/1.
        assertEquals(user.get().getString(R.string.bind_you_email), text(user.get(), R.id.email_content));
        assertEquals("1/1", text(user.get(), R.id.device_content));
        assertEquals(user.get().getString(R.string.change_password), text(user.get(), R.id.password_label));

        tap(user.get(), R.id.email_layout);
        user.pause();
        EmailActivity email = AppHarness.open(EmailActivity.class, started(EmailActivity.class));
        tap(email, R.id.get_email_code_layout);
        assertMessage(email.getString(R.string.enter_the_correct));
        type(email, R.id.email_account, "not-an-address");
        tap(email, R.id.get_email_code_layout);
        assertMessage("Please enter a valid email");
        type(email, R.id.email_account, "me@example.com");
        tap(email, R.id.get_email_code_layout);
        // The code button stops being clickable once the request has gone out, and by then the
        // server has recorded exactly one mail.
        waitFor(() -> !email.findViewById(R.id.get_email_code_layout).isClickable());
        JSONArray mails = server.state().getJSONArray("mails");
        assertEquals(1, mails.length());
        String code = mails.getJSONObject(0).getString("code");

        // Picks a code that surely differs from the mailed one: if the mail holds "123456",
        // "654321" is typed; otherwise "123456".
        type(email, R.id.email_code_edit, code.equals("123456") ? "654321" : "123456");
        tap(email, R.id.bind_button_layout);
        assertMessage("Wrong verification code");
        type(email, R.id.email_code_edit, code);
        tap(email, R.id.bind_button_layout);
        // The right code opens the success screen and stores the address on the server's account
        // record.
        BindEmailSuccessActivity success = AppHarness.open(BindEmailSuccessActivity.class, started(BindEmailSuccessActivity.class));
        assertTrue(text(success, R.id.email_content).endsWith("me@example.com"));
        assertEquals("me@example.com", server.account(uid).getString("email"));
        user.resume();
        assertEquals("me@example.com", text(user.get(), R.id.email_content));
    }

    /** A row with a saved password logs straight in; one without goes to login with its uid. */
    @Test
    public void switchAccountListsEachAccountAndLogsIn() throws Exception {
        // The vip account has an empty email; the free one signs in last, so it becomes the
        // current account at launch.
        String vip = server.addAccount("vippass1", "");
        server.setSubscribed(vip, true);
        String free = server.addAccount("freepass1", "free@example.com");
        signInElsewhere(androidId, "Android", vip, "vippass1");
        signInElsewhere(androidId, "Android", free, "freepass1");
        HomeActivity home = launchHome();
        assertEquals(free, AppConfig.currentAccount.getUid());
        UserActivity user = fromHeader(home, UserActivity.class);
        tap(user, R.id.switch_account_layout);
        SwitchAccountActivity switcher = AppHarness.open(SwitchAccountActivity.class, started(SwitchAccountActivity.class));
        // The list's rows are looked up by id: 10001 is the vip account's row and 10002 the free
        // one's, as the assertions below show.
        View vipRow = switcher.findViewById(10001);
        View freeRow = switcher.findViewById(10002);
        assertNotNull(find(vipRow, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("ID: " + vip)));
        assertNotNull(find(vipRow, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(switcher.getString(R.string.vip_account))));
        assertNotNull(find(freeRow, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(switcher.getString(R.string.free_account))));

        // Tapping the row of the account already in use only reports that it is logged in.
        click(freeRow);
        assertMessage("The account is logged in.");
        // This row leads to the login screen, passing its uid in the "login_uid" extra, which
        // fills the account field.
        click(vipRow);
        Intent toLogin = started(LoginActivity.class);
        assertEquals(vip, toLogin.getStringExtra("login_uid"));
        LoginActivity login = AppHarness.open(LoginActivity.class, toLogin);
        assertEquals(vip, text(login, R.id.edit_account));
        type(login, R.id.edit_password, "vippass1");
        tap(login, R.id.login_button_layout);
        assertMessage("Login successful");
        assertEquals(vip, AppConfig.currentAccount.getUid());

        // back on a fresh list: the free account's password was saved at its sign-in
        SwitchAccountActivity again = AppHarness.open(SwitchAccountActivity.class, new Intent(user, SwitchAccountActivity.class));
        click(again.findViewById(10002));
        // The trailing period tells this direct row login apart from the login screen's "Login
        // successful"; both AppConfig and the device record switch to the free account.
        assertMessage("Login successful.");
        assertEquals(free, AppConfig.currentAccount.getUid());
        assertEquals(free, device().getString("uid"));
        // The switch button offers a fresh login on the login screen.
        tap(again, R.id.switch_button_layout);
        started(LoginActivity.class);
    }

    /** The reset mails the password to the typed address; resending waits out a 60 s countdown. */
    @Test
    public void forgottenPasswordMailsAndResendsAfterCountdown() throws Exception {
        server.addAccount("lostpass1", "lost@example.com");
        HomeActivity home = launchHome();
        UserActivity user = fromHeader(home, UserActivity.class);
        // While an account is set, the login screen is reached through the user page, the switcher
        // and its switch button.
        tap(user, R.id.switch_account_layout);
        SwitchAccountActivity switcher = AppHarness.open(SwitchAccountActivity.class, started(SwitchAccountActivity.class));
        tap(switcher, R.id.switch_button_layout);
        LoginActivity login = AppHarness.open(LoginActivity.class, started(LoginActivity.class));
        tap(login, R.id.forgot_password);
        ResetActivity reset = AppHarness.open(ResetActivity.class, started(ResetActivity.class));

        // An empty address is rejected on the screen; an address with no bound account is rejected
        // by the server.
        tap(reset, R.id.bind_button_layout);
        assertMessage(reset.getString(R.string.enter_the_correct));
        type(reset, R.id.email_account, "nobody@example.com");
        tap(reset, R.id.bind_button_layout);
        assertMessage("No account is bound to this email");
        type(reset, R.id.email_account, "lost@example.com");
        tap(reset, R.id.bind_button_layout);
        // Success passes the address to the confirm screen and makes the server record one mail
        // carrying that address and the account's password.
        Intent toConfirm = started(ForgetEmailConfirmActivity.class);
        assertEquals("lost@example.com", toConfirm.getStringExtra("user_email"));
        JSONObject mail = server.state().getJSONArray("mails").getJSONObject(0);
        assertEquals("lost@example.com", mail.getString("to"));
        assertEquals("lostpass1", mail.getString("password"));

        // Built with a controller so the screen can be stopped and destroyed at the end.
        ActivityController<ForgetEmailConfirmActivity> confirmScreen =
                Robolectric.buildActivity(ForgetEmailConfirmActivity.class, toConfirm).setup();
        ForgetEmailConfirmActivity confirm = confirmScreen.get();
        View root = confirm.getWindow().getDecorView();
        assertNotNull(find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("lost@example.com")));
        // During the countdown "Send again" sends nothing: after 1000 ms the server still holds
        // one mail.
        tapText(confirm, "Send again");
        AppHarness.run(1000);
        assertEquals(1, mailCount());
        // the countdown's Timer ticks in real time; its 60 ticks are handed to the screen's handler here
        for (int i = 0; i < 60; i++) {
            confirm.handler.sendEmptyMessage(1);
        }
        // Idling runs all 60 queued ticks before the next tap, so that tap finds the countdown
        // over and sends a second mail.
        shadowOf(Looper.getMainLooper()).idle();
        tapText(confirm, "Send again");
        // the test ends once the reply has closed the loading dialog and restarted the countdown, and the
        // screen is left, so nothing of it reaches the next test
        waitFor(() -> mailCount() == 2 && find(root, v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("Send again(")) != null);
        confirmScreen.pause().stop().destroy();
    }

    /** Type 2 checks the old password on the server; the new one then logs in. */
    @Test
    public void changePasswordChecksOldOneAndFormat() throws Exception {
        HomeActivity home = launchHome();
        String uid = AppConfig.currentAccount.getUid();
        // The old password is read from the server's record, since launchHome did not choose it.
        String old = server.account(uid).getString("password");
        UserActivity user = fromHeader(home, UserActivity.class);
        tap(user, R.id.password_layout);
        Intent toModify = started(ModifyPasswordActivity.class);
        // With an account set, the password row asks for type 2.
        assertEquals(2, toModify.getIntExtra("password_type", -1));
        ModifyPasswordActivity modify = AppHarness.open(ModifyPasswordActivity.class, toModify);

        // Of the three failing attempts, only the wrong old password reaches the server: the
        // mismatch and the bad format are caught on the screen, so one /Api/updatePassword request
        // has been received.
        changePassword(modify, "wrong12", "newpass1", "newpass1");
        assertMessage("Wrong old password");
        changePassword(modify, old, "newpass1", "newpass2");
        assertMessage(modify.getString(R.string.enter_the_correct));
        changePassword(modify, old, "new pass!", "new pass!");
        assertMessage(modify.getString(R.string.password_format));
        assertEquals(1, received("/Api/updatePassword").length());
        changePassword(modify, old, "newpass1", "newpass1");
        assertMessage(modify.getString(R.string.modify_password_successful));
        // Success changes both the server's record and the password CredentialStore keeps for this
        // uid.
        assertEquals("newpass1", server.account(uid).getString("password"));
        assertEquals("newpass1", CredentialStore.getInstance().getPassword(uid));

        LoginActivity login = AppHarness.open(LoginActivity.class, new Intent(home, LoginActivity.class));
        type(login, R.id.edit_account, uid);
        type(login, R.id.edit_password, "newpass1");
        tap(login, R.id.login_button_layout);
        assertMessage("Login successful");

        // with no account set, the row offers to set a password
        AppConfig.currentAccount = null;
        tap(user, R.id.password_layout);
        assertEquals(1, started(ModifyPasswordActivity.class).getIntExtra("password_type", -1));
    }

    /**
     * Fills the old, new and repeated password fields, then submits, so each call is one attempt.
     */
    private void changePassword(ModifyPasswordActivity modify, String old, String password, String confirm) {
        type(modify, R.id.old_password, old);
        type(modify, R.id.new_password_1, password);
        type(modify, R.id.new_password_2, confirm);
        tap(modify, R.id.login_button_layout);
    }

}
