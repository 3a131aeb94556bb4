/*
 * Each public request calls baseJson first, which reloads the credential store and starts a new
 * body from the device's base fields. The request then adds its own keys and posts to an endpoint
 * from ApiEndpoints. Requests on the signed-in account add uid through putUid, which leaves it out
 * when nobody is signed in. Errors while preparing go to the callback: login reports -1002, the
 * ResultCallback methods call onFailure with an empty message, and init only prints them.
 */
package user.manager;

import android.content.Context;

import org.json.JSONObject;

import app.callback.LoginCallback;
import app.callback.ResultCallback;
import app.config.ApiEndpoints;
import app.net.RequestParams;
import app.network.NetworkManager;

/**
 * The account requests. Each builds its body over the device's base fields and hands it to
 * NetworkManager; callbacks arrive on NetworkManager's thread.
 */
public class AccountManager {
    private static AccountManager instance;

    private AccountManager() {}

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Present: not null and not blank.
     */
    public boolean isValidInput(String input) {
        // trim drops leading and trailing spaces, so "   " fails while " a " passes.
        return input != null && input.trim().length() > 0;
    }

    /**
     * A password: 6 to 20 letters or digits.
     */
    public boolean isValidFormat(String password) {
        // matches needs the whole string to fit the pattern. "abc123" passes; "abc12" (five
        // characters), "abc 123" (a space) and any string over 20 characters fail.
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    /**
     * Starts the app's session on the server, signing in the saved account on this device when
     * there is one.
     */
    public void init(Context context, LoginCallback callback) {
        try {
            JSONObject json = baseJson(context);
            // getPassword returns null for the empty uid, so both checks below cover the
            // signed-out case. A uid with no saved password also starts the session without
            // signing in.
            String uid = CredentialStore.getInstance().getUid();
            String password = CredentialStore.getInstance().getPassword(uid);
            if (!"".equals(uid) && password != null) {
                json.put("uid", uid);
                json.put("password", password);
            }
            // Both cases call initApp; they differ only in whether uid and password are in the
            // body.
            NetworkManager.getInstance().initApp(context, json, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(Context context, String uid, String password, LoginCallback callback) {
        try {
            JSONObject json = baseJson(context);
            json.put("uid", uid);
            json.put("password", password);
            NetworkManager.getInstance().login(context, json, callback);
        } catch (Exception e) {
            // Any exception while preparing or handing off the request becomes code -1002 on the
            // callback instead of being thrown to the caller.
            callback.onError(-1002, "unknow error");
        }
    }

    /**
     * Mails a code: type 3 to bind the address, 2 for a forgotten password.
     */
    public void sendCode(Context context, int type, String email, ResultCallback callback) {
        try {
            JSONObject json = baseJson(context);
            json.put("type", type);
            json.put("email", email);
            // When nobody is signed in, no uid is sent, so the request rests on the email alone.
            putUid(json);
            NetworkManager.getInstance().postWithCallback(context, ApiEndpoints.getInstance().getSendCodeUrl(), json, callback);
        } catch (Exception e) {
            callback.onFailure("");
        }
    }

    public void bindEmail(Context context, int type, String email, String code, ResultCallback callback) {
        try {
            JSONObject json = baseJson(context);
            putUid(json);
            json.put("type", type);
            json.put("email", email);
            json.put("code", code);
            NetworkManager.getInstance().postWithCallback(context, ApiEndpoints.getInstance().getBindEmailUrl(), json, callback);
        } catch (Exception e) {
            callback.onFailure("");
        }
    }

    /**
     * type 2 changes the password and checks the old one; 1 sets a first password.
     */
    public void changePassword(Context context, int type, String oldPassword, String password, ResultCallback callback) {
        try {
            JSONObject json = baseJson(context);
            putUid(json);
            json.put("type", type);
            // old_password is sent for both types, with whatever the caller passes.
            json.put("old_password", oldPassword);
            json.put("password", password);
            NetworkManager.getInstance().postWithCallback(context, ApiEndpoints.getInstance().getUpdatePasswordUrl(), json, callback);
        } catch (Exception e) {
            callback.onFailure("");
        }
    }

    public void removeDevice(Context context, String deviceId, String deviceNumber, ResultCallback callback) {
        try {
            JSONObject json = baseJson(context);
            putUid(json);
            // JSONObject.put with a null value removes the key, so a null id or number is simply
            // missing from the body.
            json.put("device_id", deviceId);
            json.put("device_number", deviceNumber);
            NetworkManager.getInstance().postWithCallback(context, ApiEndpoints.getInstance().getRemoveDeviceUrl(), json, callback);
        } catch (Exception e) {
            callback.onFailure("");
        }
    }

    public void changeDeviceName(Context context, String deviceId, String deviceNumber, String name, ResultCallback callback) {
        try {
            JSONObject json = baseJson(context);
            putUid(json);
            json.put("device_id", deviceId);
            json.put("device_number", deviceNumber);
            json.put("device_name", name);
            NetworkManager.getInstance().postWithCallback(context, ApiEndpoints.getInstance().getUpdateDeviceUrl(), json, callback);
        } catch (Exception e) {
            callback.onFailure("");
        }
    }

    /**
     * Reloading the store here lets a request run with any Context, even before a screen has
     * called AppInitializer, so putUid reads the current preferences. It is declared to throw, so
     * that each caller's catch handles a bad base json.
     */
    private JSONObject baseJson(Context context) throws Exception {
        CredentialStore.getInstance().load(context);
        return new JSONObject(RequestParams.getBaseJson(context));
    }

    /**
     * The signed-in account, when there is one.
     */
    private void putUid(JSONObject json) throws Exception {
        String uid = CredentialStore.getInstance().getUid();
        // An empty uid means signed out; the key is then left out rather than sent empty.
        if (!"".equals(uid)) {
            json.put("uid", uid);
        }
    }
}
