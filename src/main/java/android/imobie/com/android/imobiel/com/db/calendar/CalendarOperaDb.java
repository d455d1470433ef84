package android.imobie.com.android.imobiel.com.db.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.provider.CalendarContract;

/**
 * Read permission probe on the calendars table.
 */
public class CalendarOperaDb {
    private static final String TAG = CalendarOperaDb.class.getName();

    /** A null cursor counts as permitted; only an exception means no permission. */
    public boolean CheckPermission() {
        Cursor cursor = null;
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            return true;
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
