/*
 * Loads installed apps into allApps and filters them by name. Two things are saved in separate
 * preference files: the proxy switch and a set of chosen package names. The list starts empty, so
 * the page must call loadInstalledApps before getAllApps or filterApps. sendProxyConfig reads both
 * saved values and passes them to Tunnel.setAllowedApps, so the engine sees only what was saved
 * before that call. Writes use commit, which returns only after the write finishes.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bige0.shadowsocksr.Tunnel;

import app.model.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Singleton that holds the installed apps for the per-app proxy page, keeps the proxy switch and
 * the chosen packages in preferences, and hands that choice to the VPN engine.
 */
public class AppListManager {

    private static AppListManager instance = null;

    /**
     * Starts empty rather than null, so filterApps before any load returns an empty list.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<>();

    private AppListManager() {
    }

    public static AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    /**
     * Every installed app except this one, sorted by name. Each call replaces the list; the page
     * applies the saved selection to it when it opens.
     */
    public void loadInstalledApps(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<>();
        // loadLabel and loadIcon run for every installed app, so the cost grows with the number of
        // apps.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (info.packageName.equals(activity.getPackageName())) {
                continue;
            }
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.packageName, info.loadIcon(pm)));
        }
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // compareToIgnoreCase puts "apple" before "Banana"; plain compareTo would put
                // every uppercase name first.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Replaced in one assignment, so the earlier AppInfo objects and their selected flags are
        // dropped.
        allApps = apps;
    }

    public ArrayList<AppInfo> getAllApps() {
        return allApps;
    }

    /**
     * Apps whose name contains key, ignoring case. The entries are the same objects getAllApps
     * holds, so a selection made in a filtered list is also seen in the full one.
     */
    public ArrayList<AppInfo> filterApps(String key) {
        ArrayList<AppInfo> result = new ArrayList<>();
        // Both sides are lowercased with Locale.ROOT, so matching does not change with the device
        // language; "map" matches "Offline Maps".
        String lowerKey = key.trim().toLowerCase(Locale.ROOT);
        for (AppInfo app : allApps) {
            if (app.getName().toLowerCase(Locale.ROOT).contains(lowerKey)) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * True until the switch state has been saved once.
     */
    public boolean isFirstOpen(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_proxy_turn_file", Context.MODE_PRIVATE);
        // Checks whether the key exists, not its value, so saving false also ends the first-open
        // state.
        return !settings.contains("app_proxy_turn_key");
    }

    public boolean isTurnOn(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_proxy_turn_file", Context.MODE_PRIVATE);
        // A missing key reads as off, which sendProxyConfig passes on as routing every app.
        return settings.getBoolean("app_proxy_turn_key", false);
    }

    public void saveTurnState(Context context, boolean turnOn) {
        context.getSharedPreferences("app_proxy_turn_file", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("app_proxy_turn_key", turnOn)
                .commit();
    }

    public ArrayList<String> loadSelectedApps(Context context) {
        SharedPreferences settings = context.getSharedPreferences("app_proxy_selected_file", Context.MODE_PRIVATE);
        // The saved set is copied into a new list, so callers can change it without touching the
        // preferences' own set.
        return new ArrayList<>(settings.getStringSet("app_proxy_selected_key", new HashSet<String>()));
    }

    /**
     * Updates the saved choice for the given apps only, so saving a filtered list keeps the
     * choice made for apps outside it.
     */
    public void saveSelectedApps(Context context, ArrayList<AppInfo> apps) {
        // Example: with {a, b} saved, saving a filtered list where b is unselected and c is
        // selected writes {a, c}. A new set is built instead of changing the one read from
        // preferences.
        Set<String> selected = new HashSet<>(loadSelectedApps(context));
        for (AppInfo app : apps) {
            if (app.isSelected()) {
                selected.add(app.getPackageName());
            } else {
                selected.remove(app.getPackageName());
            }
        }
        context.getSharedPreferences("app_proxy_selected_file", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("app_proxy_selected_key", selected)
                .commit();
    }

    /**
     * With the switch on only the chosen apps go through the VPN; with it off every app does.
     */
    public void sendProxyConfig(Context context) {
        // Both values are read fresh on each call, so the engine gets whatever was last committed.
        Tunnel.setAllowedApps(context, new HashSet<>(loadSelectedApps(context)), isTurnOn(context));
    }
}
