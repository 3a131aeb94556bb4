/*
 * Stand-in for an ImageSelector library helper (com.donkingliang.imageselector.g.f_2, the name the app calls
 * it by), which cannot be had here.
 */
package com.donkingliang.imageselector.g;

import android.os.Build;

public class f_2 {

    /** Whether the system is Android 10 (Q) or later, where shared images are read through content Uris. */
    public static boolean d() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
