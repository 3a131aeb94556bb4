/*
 * Checks the test ad screen: after setup, and once the main looper has idled, the placeholder
 * frame holds one ad view whose headline names the ad unit and whose body is invisible. With the
 * active network cleared through the ConnectivityManager shadow, a refresh shows the failure toast
 * with code 2 and leaves the same view in the frame. With the network back, a refresh puts a new
 * view in its place.
 */
package bai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The test ad screen: a native ad on open, a new one on refresh, a toast when a load fails. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void loadsNativeAdsAndToastsFailedLoad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // Idling the main looper runs the load posted during setup before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout frame = activity.findViewById(R.id.fl_adplaceholder);
        assertEquals(1, frame.getChildCount());
        View shown = frame.getChildAt(0);
        assertEquals("Ad: YOUR_AD_UNIT_ID", ((TextView) shown.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.ad_body).getVisibility());

        // offline, a refresh fails: its toast shows and the ad on screen stays
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored for the last refresh.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to load native ad: 2", ShadowToast.getTextOfLatestToast());
        // assertSame: the failed load left the very same view in the frame, not only a similar
        // one.
        assertSame(shown, frame.getChildAt(0));

        // back online, a refresh replaces the ad with a new one
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frame.getChildCount());
        // The frame still holds a single child, but a different object, so the new ad replaced the
        // old one.
        assertNotSame(shown, frame.getChildAt(0));
    }
}
