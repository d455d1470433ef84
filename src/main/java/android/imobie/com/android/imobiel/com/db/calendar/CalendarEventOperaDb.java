package android.imobie.com.android.imobiel.com.db.calendar;

import android.content.ContentValues;
import android.imobie.com.android.imobiel.com.db.CommHelper;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Write permission probe on the events table.
 */
public class CalendarEventOperaDb {
    /**
     * Inserts a probe event into calendar 1 and deletes it again; true when both worked. Without
     * the permission a device throws SecurityException, which gives false.
     */
    public boolean CheckPermission() {
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, 1);
        v.put(CalendarContract.Events.TITLE, "permission probe");
        v.put(CalendarContract.Events.DTSTART, now);
        v.put(CalendarContract.Events.DTEND, now + 60 * 1000);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return CommHelper.canWrite(CalendarContract.Events.CONTENT_URI, v);
    }
}
