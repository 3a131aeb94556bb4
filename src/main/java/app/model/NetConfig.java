/*
 * Keeps defaults in its fields and overwrites them from a JSON object in load. A missing numeric
 * key keeps the current value, but a missing flag becomes false. So calling load twice merges the
 * numbers and replaces the flags.
 */
package app.model;

import org.json.JSONObject;

/**
 * The control data the app starts with (the "data" of config/init_config, or of the saved
 * control data). Flags are 1 (or true) for on; times are in seconds.
 */
public class NetConfig {
    private boolean statEnabled = false;
    private int intervalCount = 10;
    private boolean fbGroupEnabled = false;
    private long limit = 0;
    private long defaultTime = 0;
    private long rewardTime = 0;

    public void load(JSONObject data) {
        // Accepts either form: {"stat_enabled": 1} passes the optInt test and {"stat_enabled":
        // true} passes the optBoolean test. 0, false or a missing key give false.
        statEnabled = data.optInt("stat_enabled", 0) == 1 || data.optBoolean("stat_enabled");
        // The current value is the fallback, so a missing key keeps 10 before any load.
        intervalCount = data.optInt("interval_count", intervalCount);
        fbGroupEnabled = data.optInt("fb_group_enabled", 0) == 1 || data.optBoolean("fb_group_enabled");
        limit = data.optLong("limit", limit);
        defaultTime = data.optLong("default_time", defaultTime);
        rewardTime = data.optLong("reward_time", rewardTime);
    }

    /**
     * Whether connection stats are sampled and uploaded.
     */
    public boolean isStatEnabled() {
        return statEnabled;
    }

    /**
     * Stats upload every this many one-second ticks.
     */
    public int getIntervalCount() {
        return intervalCount;
    }

    public boolean isFbGroupEnabled() {
        return fbGroupEnabled;
    }

    /**
     * Free time below which a user without a ready reward video is granted the default time.
     */
    public long getLimit() {
        return limit;
    }

    public long getDefaultTime() {
        return defaultTime;
    }

    public long getRewardTime() {
        return rewardTime;
    }
}
