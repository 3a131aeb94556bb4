/*
 * Decides when to send the user to a group invitation or to the app rating screen, based on
 * disconnect counts kept in SharedPreferences. release counts a disconnect only when onConnected
 * came before it, and bumps two separate counters: one drives the rating screen, the other the
 * group invitation. start tries the invitation first, which reads the config loaded by init, and
 * runs the rating checks only when the invitation is not shown. Every preference write here uses
 * commit, so each value is on disk before the next read.
 */
package app.vpn;

import android.app.Activity;
import android.content.SharedPreferences;

import app.util.AppHelper;

public class Bootstrapper {

    private static Bootstrapper instance = null;

    private Bootstrapper() {
    }

    public static Bootstrapper getInstance() {
        if (instance == null) {
            instance = new Bootstrapper();
        }
        return instance;
    }

    /**
     * Cleared by release, so the next start reloads the config through init.
     */
    private boolean ready = false;
    /**
     * Set by onConnected and cleared by release; it keeps a release without a session from being
     * counted.
     */
    private boolean connected = false;

    /**
     * Loads the config the group prompt reads.
     */
    public void init(Activity activity) {
        ApiManager.getInstance().getConfig(activity);
        ready = true;
    }

    public boolean isReady(Activity activity) {
        return ready;
    }

    /**
     * Shows whichever prompt is due: the group invitation first, otherwise the rating screen.
     */
    public void start(Activity activity) {
        if (!ready) {
            init(activity);
        }
        // When the invitation opens, the shown flag is stored so shouldShowFbGroup refuses it from
        // then on, and the rating checks are skipped on that call.
        if (tryShowFbGroup(activity)) {
            markFbGroupShown(activity);
        } else {
            // Order matters: on a call where the count is exactly 2 the timestamp is written
            // first, so maybeShowReview then sees an age of almost 0 ms and does not open the
            // rating screen a second time.
            showReviewAfterTwoDisconnects(activity);
            maybeShowReview(activity);
        }
    }

    /**
     * A session is up, so the next release counts as a disconnect.
     */
    public void onConnected(Activity activity) {
        connected = true;
    }

    /**
     * The user ended the session: it is counted for both prompts, and start weighs them again.
     */
    public void release(Activity activity) {
        if (connected) {
            connected = false;
            incrementDisconnectCount(activity);
            incrementGroupDisconnectCount(activity);
        }
        ready = false;
    }

    /**
     * Read, increment, write on the rating counter; with no stored value it starts from 0, so the
     * first counted disconnect stores 1.
     */
    public void incrementDisconnectCount(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("user_disconnect_times_file", activity.MODE_PRIVATE);
        int count = settings.getInt("user_disconnect_times_key", 0);
        count++;
        settings.edit().putInt("user_disconnect_times_key", count).commit();
    }

    public void incrementGroupDisconnectCount(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("user_disconnect_times_2_file", activity.MODE_PRIVATE);
        int count = settings.getInt("user_disconnect_times_2_key", 0);
        count++;
        settings.edit().putInt("user_disconnect_times_2_key", count).commit();
    }

    /**
     * True only when the config enables the invitation and the shown flag has not been stored yet.
     */
    public boolean shouldShowFbGroup(Activity activity) {
        boolean enabled = ApiManager.getInstance().config.isFbGroupEnabled();
        if (enabled) {
            SharedPreferences settings = activity.getSharedPreferences("goto_fb_group_file", activity.MODE_PRIVATE);
            boolean shown = settings.getBoolean("goto_fb_group_key", false);
            return !shown;
        }
        return false;
    }

    public void markFbGroupShown(Activity activity) {
        activity.getSharedPreferences("goto_fb_group_file", activity.MODE_PRIVATE)
                .edit()
                .putBoolean("goto_fb_group_key", true)
                .commit();
    }

    public void maybeShowReview(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("user_disconnect_times_file", activity.MODE_PRIVATE);
        // Empty means showReviewAfterTwoDisconnects has never stored a time, so nothing happens
        // until that first timestamp exists.
        String showReviewTime = settings.getString("last_show_review_time_key", "");
        if (!"".equals(showReviewTime)) {
            long lastShownTime = Long.parseLong(showReviewTime);
            long current = System.currentTimeMillis();
            // 259200000 ms is 72 hours: a stored time 100 hours old passes, the stored time is
            // reset to now, and the screen opens again.
            if (current - lastShownTime >= 259200000l) {
                settings.edit().putString("last_show_review_time_key", "" + System.currentTimeMillis()).commit();
                AppHelper.openGradeUi(activity);
            }
        }
    }

    public void showReviewAfterTwoDisconnects(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("user_disconnect_times_file", activity.MODE_PRIVATE);
        int count = settings.getInt("user_disconnect_times_key", 0);
        // Exact match, so the screen opens on each call while the counter stays at 2 and never
        // once it moves past.
        if (count == 2) {
            settings.edit().putString("last_show_review_time_key", "" + System.currentTimeMillis()).commit();
            AppHelper.openGradeUi(activity);
        }
    }

    public boolean tryShowFbGroup(Activity activity) {
        if (shouldShowFbGroup(activity)) {
            SharedPreferences settings = activity.getSharedPreferences("user_disconnect_times_2_file", activity.MODE_PRIVATE);
            int count = settings.getInt("user_disconnect_times_2_key", 0);
            // Uses the separate group counter, so the invitation waits for at least two counted
            // disconnects whatever the rating counter holds.
            if (count >= 2) {
                settings.edit().putString("last_show_fb_group_time_key", "" + System.currentTimeMillis()).commit();
                AppHelper.openJoinUs(activity, 1);
                return true;
            }
        }
        return false;
    }
}
