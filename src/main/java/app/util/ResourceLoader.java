/*
 * Loads images from class loader resources, not from Android assets or res, and decodes them into
 * bitmaps.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ResourceLoader {
    /**
     * A missing resource gives a null stream, which decodeStream answers with null. Any exception
     * is printed, and null is returned.
     */
    public static final Bitmap loadBitmap(Context context, String name) {
        try {
            InputStream input = openResourceStream(context, name);

            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if(input != null) {
                input.close();
            }

            return bitmap;

        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final InputStream openResourceStream(Context context, String path) {
        try {
            return ResourceLoader.class.getClassLoader().getResourceAsStream(path);

        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
