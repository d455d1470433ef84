package android.imobie.com.android.imobiel.com.db.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Write permission probe on the events table.
 */
public class CalendarEventOperaDb {
    private static final String TAG = CalendarEventOperaDb.class.getName();

    /**
     * Inserts a probe event into calendar 1 and deletes it again; true when both worked. Without
     * the permission a device throws SecurityException, which gives false like any exception.
     */
    public boolean CheckPermission() {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            long now = System.currentTimeMillis();
            ContentValues v = new ContentValues();
            v.put(CalendarContract.Events.CALENDAR_ID, 1);
            v.put(CalendarContract.Events.TITLE, "permission probe");
            v.put(CalendarContract.Events.DTSTART, now);
            v.put(CalendarContract.Events.DTEND, now + 60 * 1000);
            v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, v);
            return uri != null && cr.delete(uri, null, null) > 0;
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return false;
        }
    }
}
