/*
 * Keeps the remaining free seconds in a field, mirrored to preferences through setRemainingTime.
 * load must run first: it opens the preferences and reads the stored value, or on a first launch
 * seeds it from the config. Before load, changes stay in memory only. tick uses one second per
 * call and stops at zero.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The free connection time left to a non-member, in seconds, kept in preferences. A first launch
 * starts with the config's default time.
 */
public class TimeManager {

    private static TimeManager instance = null;

    private SharedPreferences prefs = null;
    private long remainingSeconds = 0;

    private TimeManager() {
    }

    public static TimeManager getInstance() {
        if (instance == null) {
            instance = new TimeManager();
        }
        return instance;
    }

    public void load(Activity activity) {
        prefs = activity.getApplicationContext().getSharedPreferences("free_time_file", Context.MODE_PRIVATE);
        // contains decides what counts as a first launch, not the stored value, so a stored zero
        // stays zero instead of going back to the default.
        if (prefs.contains("remaining_seconds_key")) {
            remainingSeconds = prefs.getLong("remaining_seconds_key", 0);
        } else if (ApiManager.getInstance().getConfig(activity) != null) {
            setRemainingTime(ApiManager.getInstance().getConfig(activity).getDefaultTime());
        }
    }

    /**
     * One second of connected time used.
     */
    public void tick() {
        // Never goes below zero; at zero the call does nothing and writes nothing.
        if (remainingSeconds > 0) {
            setRemainingTime(remainingSeconds - 1);
        }
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    /**
     * The remaining time as HH:MM:SS.
     */
    public String getRemainingText(Activity activity) {
        // Example: 3725 seconds gives 01:02:05. Hours are not wrapped, so 90000 gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d",
                remainingSeconds / 3600, remainingSeconds / 60 % 60, remainingSeconds % 60);
    }

    public void setRemainingTime(long seconds) {
        remainingSeconds = seconds;
        if (prefs != null) {
            prefs.edit().putLong("remaining_seconds_key", seconds).apply();
        }
    }

    /**
     * Adds the config's reward time for a watched video.
     */
    public void addRewardTime(Activity activity) {
        setRemainingTime(remainingSeconds + ApiManager.getInstance().getConfig(activity).getRewardTime());
    }
}
