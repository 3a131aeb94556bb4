/*
 * Stand-in for the ImageSelector library's entry point (com.donkingliang.imageselector.g.b, the name the app
 * calls it by), which cannot be had here. a() gives the builder whose d(activity, requestCode) opens the
 * picker (ImageSelectorActivity: the system's image chooser, ACTION_GET_CONTENT); the picked images come back
 * to the activity's onActivityResult as an ArrayList<String> of file paths under "select_result".
 */
package com.donkingliang.imageselector.g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

import java.io.File;

public class b {

    public static final String SELECT_RESULT = "select_result";

    public static b_2 a() {
        return new b_2();
    }

    /** Readies the picker's folder (where picked images are copied) and drops copies left from earlier picks. */
    public static void b(Context context) {
        File dir = folder(context);
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    /** The app-private folder that holds the picked images. */
    public static File folder(Context context) {
        File dir = new File(context.getCacheDir(), "image_selector");
        dir.mkdirs();
        return dir;
    }

    public static class b_2 {
        private boolean gif;
        private boolean single;
        private boolean localOnly;
        private int maxCount = 9;

        /** Whether GIF images may be picked (otherwise JPEG, PNG and WebP only). */
        public b_2 e(boolean gif) {
            this.gif = gif;
            return this;
        }

        /** Whether only one image is picked. */
        public b_2 c(boolean single) {
            this.single = single;
            return this;
        }

        /** Whether only images on the device are offered. */
        public b_2 a(boolean localOnly) {
            this.localOnly = localOnly;
            return this;
        }

        /** The most images one pick returns. */
        public b_2 b(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** Opens the picker; its result comes to the activity under requestCode. */
        public void d(Activity activity, int requestCode) {
            // This opens the system chooser, not the library's own grid; the library's crop and
            // camera options have no counterpart in this builder.
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.EXTRA_GIF, gif);
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single);
            intent.putExtra(ImageSelectorActivity.EXTRA_LOCAL_ONLY, localOnly);
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
