package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.imobie.com.imobieservice.MainApplication;
import android.provider.MediaStore;

public class CommHelper {

    /** The _id of the MediaStore image whose DATA is url, "" when there is none. */
    public String getForeigKey(String url) {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{url}, null);
        if (cursor == null) {
            return "";
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
