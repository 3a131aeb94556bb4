/*
 * Checks that ApiManager builds its NetConfig from the bundled init_config asset when nothing is
 * cached, comparing each getter with the same key read straight from the asset's data object. The
 * expected values come from the file rather than being written into the test, so it holds whatever
 * numbers the asset carries.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AssetReader;
import app.vpn.ApiManager;

/** With no saved control data, the free-time and stats rules come from the bundled config/init_config. */
@RunWith(RobolectricTestRunner.class)
public class NetConfigTest {

    @Test
    public void configIsReadFromInitConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject(AssetReader.getInstance().readAsset(context, "config/init_config"))
                .getJSONObject("data");

        // Clearing the cached config makes getConfig build a fresh one; a config left by an
        // earlier test would otherwise be returned unchanged.
        ApiManager.getInstance().config = null;
        NetConfig config = ApiManager.getInstance().getConfig(context);

        assertEquals(data.getLong("limit"), config.getLimit());
        assertEquals(data.getLong("default_time"), config.getDefaultTime());
        assertEquals(data.getLong("reward_time"), config.getRewardTime());
        assertEquals(data.getInt("interval_count"), config.getIntervalCount());
        // The flag may be stored either as 1 or as true, so the expectation accepts both forms.
        assertEquals(data.optInt("stat_enabled") == 1 || data.optBoolean("stat_enabled"), config.isStatEnabled());
        assertEquals(data.optInt("fb_group_enabled") == 1 || data.optBoolean("fb_group_enabled"), config.isFbGroupEnabled());
    }
}
