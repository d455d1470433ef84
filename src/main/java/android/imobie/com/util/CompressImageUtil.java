/*
 * Decodes an image file at reduced resolution, reading only its size first.
 */
package android.imobie.com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CompressImageUtil {
    private static final int THUMBNAIL_SIZE = 240;

    /** Decodes the image with a sample size that brings its longer side near THUMBNAIL_SIZE. */
    public Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while halving again would still leave the longer side at 240 or
        // more. Example: for 4000 px it goes 1, 2, 4, 8, 16 (4000/16 = 250) and stops. When the
        // bounds decode fails, the size is unset, so the sample stays 1 and the second decode
        // returns null.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
