/*
 * Stand-in for an ImageSelector library helper (com.donkingliang.imageselector.g.c, the name the app calls it
 * by), which cannot be had here.
 */
package com.donkingliang.imageselector.g;

import android.content.Context;

import java.io.File;

public class c {

    /** Whether the image lies in the app's own storage (such as the picker's folder), readable by its path. */
    public static boolean f(Context context, String path) {
        String file = new File(path).getAbsolutePath();
        return file.startsWith(context.getCacheDir().getAbsolutePath() + File.separator)
                || file.startsWith(context.getFilesDir().getAbsolutePath() + File.separator);
    }
}
