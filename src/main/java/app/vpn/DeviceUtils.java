/*
 * Static helpers cover display metrics, connectivity and the version name; checkInstallSource is
 * the one instance method, reached through a lazily created singleton. It logs the installer
 * locally at once, then reports it on a background thread. The preference is marked done only
 * after the server answers, so later launches skip the work.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import app.analytics.Analytics;
import app.config.ApiEndpoints;
import app.net.HttpClient;

/**
 * Facts about the device and the installed app.
 */
public class DeviceUtils {
    private static DeviceUtils instance;

    private DeviceUtils() {}

    public static DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's versionName, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reports, until the server has it, which store installed the app ("unknown" for a side load).
     */
    public void checkInstallSource(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("install_source_file", Context.MODE_PRIVATE);
        // The flag is set only after a non-empty reply, so a failed report is tried again on the
        // next call.
        if (prefs.getBoolean("install_source_key", false)) {
            return;
        }
        String installer = null;
        try {
            // A lookup that throws leaves installer null, which becomes "unknown" below.
            installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (installer == null || "".equals(installer)) {
            installer = "unknown";
        }
        // Logged on every call until the report succeeds, so this event can repeat across
        // launches.
        Analytics.getInstance().logEvent(activity, "install_source_" + installer);
        final String source = installer;
        // The thread keeps the application context rather than the activity.
        final Context context = activity.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                String url = ApiEndpoints.getInstance().getInstallAppUrl();
                // Up to three tries in a row with no pause. If all three return "", the flag stays
                // false.
                for (int i = 0; i < 3; i++) {
                    if (!"".equals(HttpClient.getInstance().postInstall(source, context, url))) {
                        prefs.edit().putBoolean("install_source_key", true).commit();
                        break;
                    }
                }
            }
        }.start();
    }
}
