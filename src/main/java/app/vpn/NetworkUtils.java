/*
 * init updates ProxyController's network type at once on every call. On the first call only, it
 * also registers a default-network callback that updates the type again whenever a network appears
 * or is lost. getNetworkType reads the active network each time and keeps nothing.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * The device's network type. init keeps the connection stats' network type current.
 */
public class NetworkUtils {
    /**
     * Static, so the callback is registered once per process however many activities call init. It
     * is set before registering, so a failed registration is not retried.
     */
    private static boolean registered = false;

    /**
     * Registers once for default-network changes, which update ProxyController's network type.
     */
    public static void init(Activity activity) {
        // The long-lived callback keeps the application context rather than the activity.
        final Context context = activity.getApplicationContext();
        ProxyController.getInstance().updateNetType(context);
        if (registered) {
            return;
        }
        registered = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    ProxyController.getInstance().updateNetType(context);
                }

                @Override
                public void onLost(Network network) {
                    ProxyController.getInstance().updateNetType(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "wifi", "mobile", another type's name in lower case, or "none" when offline.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Lowercased with the device's default locale, so a type name "VPN" gives "vpn".
        return info.getTypeName().toLowerCase();
    }
}
