/*
 * A lazily created singleton with one request. It starts from the device's base request fields,
 * adds the uid, product id and purchase token, and sends them through LogoutManager. When that
 * call reports done, ConnectManager.initApp runs. An error while building the body is printed, and
 * nothing is sent.
 */
package user.api;

import android.app.Activity;

import org.json.JSONObject;

import app.callback.SimpleCallback;
import app.net.RequestParams;
import app.network.LogoutManager;
import app.vpn.ConnectManager;

/**
 * Ties a purchase to the account: reports the order to the server, then refreshes the account so
 * that its subscription comes back from the server.
 */
public class ServiceController {
    private static ServiceController instance;

    private ServiceController() {}

    public static ServiceController getInstance() {
        if (instance == null) {
            instance = new ServiceController();
        }
        return instance;
    }

    /**
     * @param uid the signed-in account, "" when none: the server then binds the order to this device
     */
    public void bindAccount(Activity activity, String sku, String token, String uid) {
        try {
            // A new object is built on each call, so the three keys below belong to this request
            // only.
            JSONObject json = new JSONObject(RequestParams.getBaseJson(activity));
            json.put("uid", uid);
            json.put("sku", sku);
            json.put("token", token);
            // LogoutManager posts to the order report URL and tells done whatever the answer.
            LogoutManager.getInstance().logout(activity, json, new SimpleCallback() {
                @Override
                public void onDone() {
                    // Since done comes whatever the answer, the account refresh also runs when the
                    // order report fails.
                    ConnectManager.getInstance().initApp();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
