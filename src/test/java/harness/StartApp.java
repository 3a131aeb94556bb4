/*
 * Launches the app through AppHarness against an external server. It captures the launch screen
 * after 1.5 s and the home screen 2 s after it opens. For each screen it writes the visible text
 * to standard output and a PNG under target/screens. show renders the activity's decor view into a
 * bitmap, and print walks the same view tree depth first.
 */
package harness;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.config.ApiEndpoints;
import bai.ui.FirstActivity;
import bai.ui.home.HomeActivity;

/**
 * The start, not a test (the default test run leaves it out): runs the app from its launcher against the API
 * stand-in server whose address comes in as the system property api.base, prints what each screen shows and
 * saves a PNG of each under target/screens/. Run it with ./start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiEndpoints.getInstance().setBaseUrl(System.getProperty("api.base"));
        FirstActivity splash = AppHarness.launch();
        // 1.5 s of wall and looper time pass before the splash is captured.
        AppHarness.run(1500);
        show("splash", splash);
        Intent next = AppHarness.waitForStart(HomeActivity.class, 15000);
        // The finished splash is destroyed before home opens, as the system does when one screen
        // hands over to the next.
        AppHarness.closeSplash();
        HomeActivity home = AppHarness.open(HomeActivity.class, next);
        AppHarness.run(2000);
        show("home", home);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getName() + ")");
        print(root);
        // Bitmap.createBitmap throws on a zero width or height, so a view not yet laid out still
        // gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, even where its
        // children are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
