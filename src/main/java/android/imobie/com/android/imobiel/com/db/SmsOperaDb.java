/*
 * Groups SMS rows and then MMS rows by thread id into conversation objects, attaches each MMS
 * message's parts, and looks up a contact id for each thread's address. When built with a Netty
 * Channel, queryAll pushes each finished thread as JSON over that channel before returning the
 * whole list. With the no-argument constructor nothing is sent. The other methods write SMS back,
 * delete whole threads, read contact photos and MMS part bytes, and probe read and write access to
 * the SMS and MMS providers through CommHelper.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.imobie.com.bean.sms.ThreadsEntity;
import android.imobie.com.communicate.ToolCommunicat;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.AttatchmentUtil;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;

/**
 * Reads and writes the SMS and MMS providers. queryAll streams one conversation per reply
 * (flag 1) and then "END".
 */
public class SmsOperaDb implements IOperaDb<ThreadsEntity> {
    private static final String TAG = SmsOperaDb.class.getName();
    /**
     * Base Uri of the MMS part table, queried once per MMS message by queryParts.
     */
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
    /**
     * Target for streamed replies. When it is null, send returns at once and queryAll only builds
     * the list.
     */
    private Channel channel;

    /**
     * Form without a channel, for callers that want only the returned data or the non-streaming
     * methods.
     */
    public SmsOperaDb() {
        this(null);
    }

    public SmsOperaDb(Channel channel) {
        this.channel = channel;
    }

    /**
     * A failing SMS query throws to the caller; failing MMS or contact lookups are logged and
     * leave those parts out.
     */
    @Override
    public List<ThreadsEntity> queryAll() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        // LinkedHashMap keeps threads in the order their id first appears: threads seen in the SMS
        // pass come before threads seen only in the MMS pass. That is the order in which they are
        // sent and returned.
        Map<String, ThreadsEntity> threads = new LinkedHashMap<String, ThreadsEntity>();
        // No sort order is given, so messages inside a thread follow whatever order the provider
        // returns.
        Cursor c = cr.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.THREAD_ID,
                Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE,
                Telephony.Sms.READ}, null, null, null);
        try {
            while (c != null && c.moveToNext()) {
                // getThread creates the entry the first time a thread id is seen. A null id still
                // forms its own group, because LinkedHashMap accepts a null key.
                ThreadsEntity thread = getThread(threads, c.getString(0));
                // Only the first row's address is kept. Later rows of the same thread with another
                // address do not change it.
                if (thread.getAddress() == null)
                    thread.setAddress(c.getString(1));
                thread.getSms().add(new ThreadsEntity.SmsItem(c.getString(2), c.getLong(3),
                        c.getInt(4), c.getInt(5)));
            }
        } finally {
            if (c != null)
                c.close();
        }
        // Cleared so that, if the MMS query throws, the finally block below does not close the SMS
        // cursor a second time.
        c = null;
        try {
            // MMS failures are caught so the SMS results already gathered are still sent. An MMS
            // whose thread had no SMS creates a thread with a null address.
            c = cr.query(Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms._ID,
                    Telephony.Mms.THREAD_ID, Telephony.Mms.DATE, Telephony.Mms.MESSAGE_BOX}, null, null, null);
            while (c != null && c.moveToNext()) {
                // queryParts runs one extra query per MMS message while this outer cursor is still
                // open.
                getThread(threads, c.getString(1)).getMms().add(new ThreadsEntity.MmsItem(
                        c.getString(0), c.getLong(2), c.getInt(3), queryParts(cr, c.getString(0))));
            }
        } catch (Exception ex) {
            // Rows read before the failure stay in the map and are sent.
            LogMessagerUtil.WirteLog(TAG, "MMS query failed: " + ex);
        } finally {
            if (c != null)
                c.close();
        }
        List<ThreadsEntity> list = new ArrayList<ThreadsEntity>(threads.values());
        Gson gson = new Gson();
        for (ThreadsEntity thread : list) {
            // The contact lookup runs for each thread just before it is sent. A thread with a null
            // address gets a null contact id.
            thread.setContactId(queryContactId(cr, thread.getAddress()));
            // Flag 1 marks a thread reply. send blocks until the channel is writable or no longer
            // connected.
            send(ToolCommunicat.GetResultBytes(gson.toJson(thread)), 1);
        }
        // Flag 0 marks the end marker. It is sent even when there are no threads at all.
        send(ToolCommunicat.GetResultBytes("END"), 0);
        return list;
    }

    @Override
    public boolean delete(String id) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            // The id is a thread id, not a message id. Every SMS in that thread is removed, while
            // MMS rows stay. The result is true when at least one row went.
            return cr.delete(Telephony.Sms.CONTENT_URI, Telephony.Sms.THREAD_ID + "=?", new String[]{id}) > 0;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }

    /**
     * Writes the thread's SMS under its address; the provider assigns the thread. Stops at the
     * first insert that returns no Uri.
     */
    @Override
    public boolean insert(ThreadsEntity thread) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            // Rows inserted before a failure stay in the provider. An empty SMS list returns true
            // without touching the provider.
            for (ThreadsEntity.SmsItem sms : thread.getSms()) {
                ContentValues v = new ContentValues();
                // Every row gets the thread's single address, whatever address each message had
                // originally.
                v.put(Telephony.Sms.ADDRESS, thread.getAddress());
                v.put(Telephony.Sms.BODY, sms.getBody());
                v.put(Telephony.Sms.DATE, sms.getDate());
                v.put(Telephony.Sms.TYPE, sms.getType());
                v.put(Telephony.Sms.READ, sms.getRead());
                if (cr.insert(Telephony.Sms.CONTENT_URI, v) == null) {
                    LogMessagerUtil.WirteLog(TAG, "SMS insert returned no uri.");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }

    /**
     * Returns the contact's photo bytes. It returns null when the contact has no photo, when the
     * photo stream is empty, or when an exception is logged.
     */
    public static byte[] getThreadsImage(long contactId) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            return readAll(ContactsContract.Contacts.openContactPhotoInputStream(cr,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return null;
        }
    }

    /**
     * partId is the part _id kept in an MmsPart by queryParts. The bytes are read from the part
     * table under that id.
     */
    public static byte[] getMmsAttachData(String partId) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            // A null stream, empty content and an exception all end in null.
            return readAll(cr.openInputStream(Uri.parse("content://mms/part/" + partId)));
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return null;
        }
    }

    @Override
    public boolean CheckPermission() {
        // canRead returns false only when the query throws; a null cursor counts as allowed.
        return CommHelper.canRead(Telephony.Sms.CONTENT_URI);
    }

    /**
     * Inserts a probe inbox SMS and deletes it again through canWrite. The result is true only
     * when both the insert and the delete succeed.
     */
    public boolean CheckSMSWritePermission() {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, "10000");
        v.put(Telephony.Sms.BODY, "permission probe");
        v.put(Telephony.Sms.DATE, System.currentTimeMillis());
        v.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        return CommHelper.canWrite(Telephony.Sms.CONTENT_URI, v);
    }

    public boolean CheckPermissionMMS() {
        // Same read probe as CheckPermission, on the MMS table.
        return CommHelper.canRead(Telephony.Mms.CONTENT_URI);
    }

    public boolean CheckMMSWritePermission() {
        ContentValues v = new ContentValues();
        // The MMS DATE column is in seconds, hence the division by 1000, unlike the millisecond
        // DATE written for SMS.
        v.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000);
        v.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_INBOX);
        return CommHelper.canWrite(Telephony.Mms.CONTENT_URI, v);
    }

    /**
     * Spins with Thread.yield while the channel is connected but not writable. If the channel
     * disconnects, the loop ends and the write is still attempted.
     */
    private void send(byte[] data, int flag) {
        if (channel == null)
            return;
        // wait until the channel is writable, as long as it is still open
        while (channel.isConnected() && !channel.isWritable())
            Thread.yield();
        ChannelWriterHelper.Writer(channel, data, flag);
    }

    /**
     * Get-or-create: returns the map's entry for threadId, first adding an empty ThreadsEntity
     * when none exists.
     */
    private static ThreadsEntity getThread(Map<String, ThreadsEntity> threads, String threadId) {
        ThreadsEntity thread = threads.get(threadId);
        if (thread == null) {
            thread = new ThreadsEntity(threadId);
            threads.put(threadId, thread);
        }
        return thread;
    }

    /**
     * Collects the parts of one MMS message, matched on MSG_ID. A null cursor gives an empty list.
     * Query exceptions are not caught here and end up in queryAll's MMS catch.
     */
    private static List<ThreadsEntity.MmsPart> queryParts(ContentResolver cr, String mmsId) {
        List<ThreadsEntity.MmsPart> parts = new ArrayList<ThreadsEntity.MmsPart>();
        Cursor c = cr.query(MMS_PART_URI, new String[]{Telephony.Mms.Part._ID,
                Telephony.Mms.Part.CONTENT_TYPE, Telephony.Mms.Part.TEXT}, Telephony.Mms.Part.MSG_ID + "=?",
                new String[]{mmsId}, null);
        try {
            // The part _id is kept so getMmsAttachData can fetch the part's bytes later.
            while (c != null && c.moveToNext())
                parts.add(new ThreadsEntity.MmsPart(c.getString(0), c.getString(1), c.getString(2)));
        } finally {
            if (c != null)
                c.close();
        }
        return parts;
    }

    /** The contact whose phone number equals the address, null when none. */
    private static String queryContactId(ContentResolver cr, String address) {
        // Threads built only from MMS rows have no address, so they skip the query.
        if (address == null)
            return null;
        Cursor c = null;
        try {
            // Exact string match on NUMBER: a stored number written differently from the address,
            // for example with spaces, does not match.
            c = cr.query(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID}, Phone.NUMBER + "=?",
                    new String[]{address}, null);
            // If several rows match, the first row the provider returns decides the contact id.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /** The stream's bytes, null when there is no stream or it is empty. Closes the stream. */
    private static byte[] readAll(InputStream in) throws IOException {
        byte[] bytes = in == null ? null : AttatchmentUtil.readAll(in);
        // An empty array is folded into null, so zero-length content and no content look the same
        // to callers.
        return bytes == null || bytes.length == 0 ? null : bytes;
    }
}
