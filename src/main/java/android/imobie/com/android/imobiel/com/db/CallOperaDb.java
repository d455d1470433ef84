package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Permission probes on the call log.
 */
public class CallOperaDb {
    private static final String TAG = CallOperaDb.class.getName();

    /** A null cursor counts as permitted; only an exception means no permission. */
    public boolean CheckPermission() {
        return CommHelper.canRead(CallLog.Calls.CONTENT_URI);
    }

    /** Inserts a probe call and returns its row id, -1 on failure. */
    public long CheckWritePermission() {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            ContentValues v = new ContentValues();
            v.put(CallLog.Calls.NUMBER, "10000");
            v.put(CallLog.Calls.DATE, System.currentTimeMillis());
            v.put(CallLog.Calls.DURATION, 0);
            v.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            Uri uri = cr.insert(CallLog.Calls.CONTENT_URI, v);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return -1;
        }
    }

    /** Deletes the probe call; true when the row went. */
    public boolean CheckDeletePermission(long id) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            return cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
                    new String[]{String.valueOf(id)}) > 0;
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return false;
        }
    }
}
