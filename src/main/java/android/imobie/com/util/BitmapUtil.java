/*
 * Shrinks a bitmap to fit a box and encodes it as JPEG at quality 90.
 */
package android.imobie.com.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getName();

    /** JPEG bytes of the bitmap scaled down to fit maxWidth x maxHeight; null on failure. */
    public static byte[] CompBitmapToBytes(Bitmap bitmap, float maxWidth, float maxHeight) {
        try {
            // The scale is capped at 1, so small bitmaps are never enlarged. Example: 1920x1080
            // into 240x240 gives min(0.125, 0.222) = 0.125, so 240x135.
            float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
            // Each side is at least one pixel. A 4000x4 strip scales by 0.06 to 240x0.24, which
            // rounds to 0 and is raised to 1.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return out.toByteArray();
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return null;
        }
    }
}
