/*
 * A lazily created singleton over one preferences file. The key uid_key holds the signed-in uid,
 * and user_<uid> holds a JSON object per account. Reads go through getUserInfo, which returns null
 * for a missing or unreadable entry, so getAccount and getPassword treat both the same. Readers
 * fall back to "" or null when load was never called, but the save methods use prefs directly and
 * need load first.
 */
package user.manager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.model.Account;

/**
 * The signed-in uid and each account's last login reply (which holds its password), kept in
 * preferences. load must have been called once with a context; AppInitializer does so on every
 * screen.
 */
public class CredentialStore {
    private static CredentialStore instance;

    private SharedPreferences prefs;

    private CredentialStore() {}

    public static CredentialStore getInstance() {
        if (instance == null) {
            instance = new CredentialStore();
        }
        return instance;
    }

    public void load(Context context) {
        // The application context keeps the preferences from holding a screen; calling load again
        // gives the same named file.
        prefs = context.getApplicationContext().getSharedPreferences("account_data_file", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in uid, "" when none.
     */
    String getUid() {
        return prefs == null ? "" : prefs.getString("uid_key", "");
    }

    public void saveUid(String uid) {
        // commit writes synchronously and returns after the write, so a read that follows sees the
        // new uid.
        prefs.edit().putString("uid_key", uid).commit();
    }

    public void saveUserInfo(String uid, JSONObject info) {
        // The whole saved object for this uid is replaced, so any field missing from info is lost.
        prefs.edit().putString("user_" + uid, info.toString()).commit();
    }

    /**
     * The signed-in account as last saved, or null.
     */
    public Account getAccount() {
        JSONObject info = getUserInfo(getUid());
        return info == null ? null : new Account(info);
    }

    /**
     * The saved password of an account, or null when none is saved.
     */
    public String getPassword(String uid) {
        JSONObject info = getUserInfo(uid);
        // A missing entry and an empty password both come out as null, so callers need only one
        // check.
        String password = info == null ? "" : info.optString("password", "");
        return "".equals(password) ? null : password;
    }

    public void savePassword(String uid, String password) {
        try {
            JSONObject info = getUserInfo(uid);
            // With no prior entry, a minimal object holding just uid is started, so a password can
            // be saved before any other info for that account.
            if (info == null) {
                info = new JSONObject().put("uid", uid);
            }
            info.put("password", password);
            saveUserInfo(uid, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getUserInfo(String uid) {
        try {
            // A null prefs, a null uid and an empty uid all read as "", which becomes null below
            // without touching the preferences.
            String saved = prefs == null || uid == null || "".equals(uid) ? "" : prefs.getString("user_" + uid, "");
            return "".equals(saved) ? null : new JSONObject(saved);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
