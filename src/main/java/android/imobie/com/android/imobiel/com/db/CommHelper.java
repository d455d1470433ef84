package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;
import android.provider.MediaStore;

public class CommHelper {
    private static final String TAG = CommHelper.class.getName();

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

    /** Read probe: a null cursor counts as permitted; only an exception means no permission. */
    public static boolean canRead(Uri uri) {
        Cursor c = null;
        try {
            c = MainApplication.getContext().getContentResolver().query(uri, null, null, null, null);
            return true;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** Write probe: inserts the row and deletes it again; true when both worked. */
    public static boolean canWrite(Uri uri, ContentValues values) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            Uri row = cr.insert(uri, values);
            return row != null && cr.delete(row, null, null) > 0;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }

    /** Deletes the row with that _id; true when one went. */
    public static boolean deleteRow(Uri uri, String id) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            return cr.delete(uri, "_id=?", new String[]{id}) > 0;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }

    /** Read probe in ImageOperaDb's form: a null cursor, or one with a window, is permitted. */
    public static boolean hasCursorWindow(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(uri, null, null, null, null);
            return cursor == null || ((CrossProcessCursorWrapper) cursor).getWindow() != null;
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
