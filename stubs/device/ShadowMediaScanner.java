// Stand-in for the device's media scanner: adds each scanned file to the media tables of the
// system provider stand-in and calls back, as the phone's scanner does.
package device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    /** Extension, MIME type, extension, MIME type, ... */
    private static final List<String> TYPES = Arrays.asList(("jpg image/jpeg jpeg image/jpeg"
            + " png image/png gif image/gif bmp image/bmp mp3 audio/mpeg m4a audio/mp4"
            + " wav audio/x-wav ogg audio/ogg amr audio/amr mp4 video/mp4 3gp video/3gpp"
            + " flv video/x-flv").split(" "));

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Unlike Android's scanFile, which scans in the background and calls back later on another
        // thread, this runs synchronously, ignores mimeTypes, and knows only the extensions in
        // TYPES.
        ContentResolver cr = context.getContentResolver();
        for (String path : paths) {
            File f = new File(path);
            String name = f.getName();
            int i = TYPES.indexOf(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            String mime = i >= 0 && i % 2 == 0 ? TYPES.get(i + 1) : null;
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("_display_name", name);
            v.put("_size", f.length());
            v.put("mime_type", mime);
            Uri table = mime == null ? MediaStore.Files.getContentUri("external")
                    : mime.startsWith("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : mime.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri uri = f.isFile() ? cr.insert(table, v) : null;
            if (uri != null && mime != null) { // a device's Files table holds media files too
                v.put("_id", ContentUris.parseId(uri));
                v.put("title", name.replaceFirst("\\.[^.]*$", ""));
                cr.insert(MediaStore.Files.getContentUri("external"), v);
            }
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }
}
