/*
 * Prepares a picked photo for upload. decodeSampledBitmap loads it at reduced size,
 * getExifRotation and rotateBitmap turn it upright, and compressImage writes a quality-50 JPEG
 * into the temp directory. encodeFileBase64 turns a file into a Base64 string. Each step catches
 * its own failures, so callers get back the original path, an angle of 0 or null instead of an
 * exception.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Takes the smaller of the two rounded ratios, so the image is shrunk only as far as the side
     * nearest its limit allows. For example, 3264 wide by 2448 high against 480x800 gives
     * round(3.06)=3 and round(6.8)=7, so the result is 3. The result is 1 when the image already
     * fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return sampleSize;
    }


    public static String compressImage(String filePath) {
        // Written to a copy in the temp (cache) dir, so the picked file itself is left as it was.
        String compressedFilePath = new File(System.getProperty("java.io.tmpdir"), "compressed_" + new File(filePath).getName()).getPath();
        // If decoding fails the bitmap is null; compress then throws, and the catch returns the
        // original path unchanged.
        Bitmap scaledBitmap = decodeSampledBitmap(filePath);

        int exifRotation = getExifRotation(filePath);

        if (exifRotation != 0) {
            scaledBitmap = rotateBitmap(exifRotation, scaledBitmap);
        }

        FileOutputStream out = null;
        File file = new File(compressedFilePath);
        try {

            // Any older file with the same name is deleted first; otherwise the parent directory
            // is created.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }

            out = new FileOutputStream(file);

            // Output is always JPEG, even for a PNG source, and quality 50 trades detail for size.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

        } catch (Exception e) {
            e.printStackTrace();
            return filePath;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getPath();
    }

    /**
     * The buffer is sized from available(), and only the byte count that a single read returned is
     * encoded. The result is null if the file cannot be opened or read.
     */
    public static String encodeFileBase64(File imgFile) {
        String img = null;
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(imgFile);
            byte buffer[] = new byte[inputFile.available()];
            img = Base64.encodeToString(buffer, 0, inputFile.read(buffer), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return img;
    }

    /**
     * Maps EXIF orientation to 90, 180 or 270 degrees. Every other value, including the mirrored
     * orientations, and any read error give 0.
     */
    public static int getExifRotation(String filePath) {
        int angle = 0;
        int orientation;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    //default is 0
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }


    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes using the
     * sample size computed against a 480 by 800 limit.
     */
    public static Bitmap decodeSampledBitmap(String imageFileName) {

        final int maxHeight = 800;
        final int maxWidth = 480;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFileName, options);
    }

    /**
     * Rotates with filtering; createBitmap resizes the output to fit, so a 90-degree turn swaps
     * width and height. A null bitmap is returned as is.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        if (bitmap != null) {
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(angle);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        } else {
            return bitmap;
        }
    }
}
