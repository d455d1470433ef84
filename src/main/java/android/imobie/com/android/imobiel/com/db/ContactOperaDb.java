package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Permission probes on the contacts provider.
 */
public class ContactOperaDb {
    private static final String TAG = ContactOperaDb.class.getName();

    /** A null cursor counts as permitted; only an exception means no permission. */
    public boolean CheckPermission() {
        Cursor cursor = null;
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            return true;
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /** Inserts a local probe raw contact and deletes it again; true when both worked. */
    public boolean CheckWritePermission() {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            ContentValues v = new ContentValues();
            v.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
            v.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
            Uri uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, v);
            return uri != null && cr.delete(uri, null, null) > 0;
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return false;
        }
    }
}
