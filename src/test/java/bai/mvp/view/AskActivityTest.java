/*
 * Starts AskActivity and walks its content layout by child index: each item adds a header row
 * followed by one row per entry, so every child position follows from item and row counts. A touch
 * on the first star row then checks that the star view rounds a touch position to whole stars.
 */
package bai.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bai.ui.StarIconView;

/** The questionnaire from config/faq_list.json: a header per item, star rows for titled items, option rows for untitled ones. */
@RunWith(RobolectricTestRunner.class)
public class AskActivityTest {

    @Test
    public void buildsQuestionnaireAndRatesInWholeStars() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskActivity.class);
        AskActivity activity = Robolectric.buildActivity(AskActivity.class, intent).setup().get();
        LinearLayout content = activity.findViewById(R.id.ask_content_layout);
        // 3 items: a header each; the titled one has 4 star rows, the untitled ones 4 option rows each
        assertEquals(15, content.getChildCount());
        assertEquals("Rate our service", header(content, 0));
        LinearLayout speed = (LinearLayout) content.getChildAt(1);
        assertEquals("Speed", ((TextView) speed.getChildAt(0)).getText().toString());
        StarIconView stars = (StarIconView) speed.getChildAt(1);
        assertEquals("What do you use the VPN for?", header(content, 5));
        LinearLayout option = (LinearLayout) content.getChildAt(6);
        // Option rows hold an ImageView first and the label second, so labels are read from child
        // 1.
        assertTrue(option.getChildAt(0) instanceof ImageView);
        assertEquals("Browsing", ((TextView) option.getChildAt(1)).getText().toString());
        assertEquals("When do you connect?", header(content, 10));
        assertEquals("While travelling", ((TextView) ((ViewGroup) content.getChildAt(14)).getChildAt(1)).getText().toString());

        // a touch inside the third star gives three whole stars
        stars.measure(0, 0);
        // 2.2/5 of the width lies 0.2 of a star into the third of five equal stars, and the mark
        // comes out as 3, not 2.2.
        float x = stars.getMeasuredWidth() * 2.2f / 5;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        assertEquals(3f, stars.getPointStarMark(), 0f);
    }

    /**
     * Reads the text of the first child of the row at index, which is the header text for header
     * rows.
     */
    private static String header(LinearLayout content, int index) {
        return ((TextView) ((ViewGroup) content.getChildAt(index)).getChildAt(0)).getText().toString();
    }
}
