/*
 * Caches bitmaps loaded from class loader resources, keyed by path and held through weak
 * references. A bitmap is reused while something still holds it and reloaded after it is
 * collected. Each call wraps it in a new BitmapDrawable with a target density taken from the
 * screen.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DrawableCache {
    private static DrawableCache instance;
    /**
     * Entries are never removed, so a key whose reference was cleared stays in the map until that
     * path is loaded again.
     */
    private final HashMap<String, WeakReference<Bitmap>> bitmapCache;

    private DrawableCache() {
        this.bitmapCache = new HashMap();
    }

    private static int getDensityDpi(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
    }

    public static DrawableCache getInstance() {
        if (instance == null) {
            instance = new DrawableCache();
        }

        return instance;
    }

    /**
     * A medium-density (160) screen gets low density (120) as the target; every other density
     * passes through unchanged.
     */
    private static int getTargetDensity(Context context) {
        int densityDpi = getDensityDpi(context);
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            densityDpi = DisplayMetrics.DENSITY_LOW;
        }
        return densityDpi;
    }

    public Drawable loadDrawable(Context context, String path) {
        Bitmap bitmap;
        WeakReference<Bitmap> ref;
        // The local bitmap variable holds a strong reference until ref.get below, so it cannot be
        // collected in between. A failed load caches a reference to null and returns null.
        if (this.bitmapCache.get(path) == null || this.bitmapCache.get(path).get() == null) {
            bitmap = ResourceLoader.loadBitmap(context, path);
            ref = new WeakReference<>(bitmap);
            this.bitmapCache.put(path, ref);
        } else {
            ref = this.bitmapCache.get(path);
        }

        bitmap = ref.get();
        if (bitmap == null) {
            return null;
        } else {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(getTargetDensity(context));
            return drawable;
        }
    }
}
