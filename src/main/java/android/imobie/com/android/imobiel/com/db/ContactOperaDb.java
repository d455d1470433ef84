package android.imobie.com.android.imobiel.com.db;

import android.content.ContentValues;
import android.provider.ContactsContract;

/**
 * Permission probes on the contacts provider.
 */
public class ContactOperaDb {
    /** A null cursor counts as permitted; only an exception means no permission. */
    public boolean CheckPermission() {
        return CommHelper.canRead(ContactsContract.Contacts.CONTENT_URI);
    }

    /** Inserts a local probe raw contact and deletes it again; true when both worked. */
    public boolean CheckWritePermission() {
        ContentValues v = new ContentValues();
        v.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        v.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        return CommHelper.canWrite(ContactsContract.RawContacts.CONTENT_URI, v);
    }
}
