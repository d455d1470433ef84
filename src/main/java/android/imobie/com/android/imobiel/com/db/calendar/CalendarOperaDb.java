package android.imobie.com.android.imobiel.com.db.calendar;

import android.imobie.com.android.imobiel.com.db.CommHelper;
import android.provider.CalendarContract;

/**
 * Read permission probe on the calendars table.
 */
public class CalendarOperaDb {
    /** A null cursor counts as permitted; only an exception means no permission. */
    public boolean CheckPermission() {
        return CommHelper.canRead(CalendarContract.Calendars.CONTENT_URI);
    }
}
