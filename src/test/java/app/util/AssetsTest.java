/*
 * Loads images and config files under the Robolectric application through two routes: the
 * class-loader helpers, whose paths start with assets/, and the AssetManager, whose paths are
 * relative to the assets folder. Each check needs only a non-null result or a readable first
 * value.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The art and config files are found by both read paths the code uses: the class loader and the AssetManager. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void artAndConfigAreFoundByBothReadPaths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(DrawableCache.getInstance().loadDrawable(context, "assets/res/home_drawable/connect.png"));
        assertNotNull(ResourceLoader.loadBitmap(context, "assets/res/country_drawable/us.png"));
        assertNotNull(context.getAssets().open("res/country_drawable/default_country.png"));

        assertEquals(1, new JSONObject(AssetReader.getInstance().readAsset(context, "config/init_config")).getInt("status"));
        assertNotNull(ResourceLoader.openResourceStream(context, "assets/config/init_config"));
        // The FAQ file is decoded as GBK, and its first line must begin with the Q: marker that
        // question lines use.
        BufferedReader faq = new BufferedReader(new InputStreamReader(context.getAssets().open("config/feedback.txt"), "GBK"));
        assertTrue(faq.readLine().startsWith("Q:"));
    }
}
