/*
 * Puts three ImageViews into a ViewPager through ImagePagerAdapter and lays the pager out at 300
 * by 300 after each move. It checks which images the pager holds as children. The pager keeps the
 * current page and one neighbour on each side, so jumping from page 0 to page 2 drops image 0, and
 * jumping back adds it again.
 */
package app.adapter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ImagePagerAdapter (no screen uses it): a pager of the given images, pages added and removed as it moves. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {

    @Test
    public void pagerShowsImagesAndReaddsDroppedPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ImageView> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            images.add(new ImageView(activity));
        }
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new ImagePagerAdapter(images));
        // The pager creates its pages only once it is measured and laid out, so each move is
        // followed by a layout.
        layout(pager);
        // the current page and its neighbour are attached
        assertSame(pager, images.get(0).getParent());
        assertSame(pager, images.get(1).getParent());
        assertNull(images.get(2).getParent());

        // Without smooth scrolling the pager jumps at once; image 0 is then two pages away and is
        // removed.
        pager.setCurrentItem(2, false);
        layout(pager);
        assertNull(images.get(0).getParent());
        assertSame(pager, images.get(2).getParent());

        // a dropped page can be shown again
        pager.setCurrentItem(0, false);
        layout(pager);
        assertSame(pager, images.get(0).getParent());
        assertNull(images.get(2).getParent());
    }

    /**
     * Measures at exactly 300 by 300 and lays out at the origin.
     */
    private static void layout(ViewPager pager) {
        int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        pager.measure(spec, spec);
        pager.layout(0, 0, 300, 300);
    }
}
