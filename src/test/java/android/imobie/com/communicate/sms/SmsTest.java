/*
 * Tests the sms command. IMPORT writes messages from JSON, and QUERY streams one reply per thread
 * and, with attchmentId, returns an MMS part's bytes. THUMBNAIL returns a contact photo, and
 * CHECKSMSDEFAPP and SETSMSAPP change the default SMS app. The last test checks the manifest
 * components the platform requires before an app can be chosen as default SMS app.
 */
package android.imobie.com.communicate.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.imobie.com.SocketTestBase;
import android.imobie.com.imobieservice.MainApplication;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

public class SmsTest extends SocketTestBase {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri put(String uri, Object... kv) {
        ContentValues v = new ContentValues();
        // Values go in as strings from key-value pairs, so a File is stored as its path.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return cr.insert(Uri.parse(uri), v);
    }

    @Test
    public void importWritesBothSms() throws Exception {
        String json = "{\"address\":\"555\",\"sms\":[{\"body\":\"hi\",\"date\":11,\"type\":1,\"read\":1},"
                + "{\"body\":\"yo\",\"date\":22,\"type\":2,\"read\":0}]}";
        // Both messages take the top-level address, and each keeps its own date, type and read
        // values.
        assertEquals("0000", call("sms", "IMPORT", "ADDSMS", json).text());
        Cursor c = cr.query(Telephony.Sms.CONTENT_URI, new String[]{"address", "body", "date", "type", "read"},
                null, null, "_id");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) for (int i = 0; i < 5; i++) rows.append(c.getString(i)).append(i < 4 ? "," : ";");
        c.close();
        assertEquals("555,hi,11,1,1;555,yo,22,2,0;", rows.toString());
        assertEquals("0007", call("sms", "IMPORT", "x", "1").text());
        assertEquals("0007", call("sms", "IMPORT", "ADDSMS", "").text());
        // A key other than ADDSMS, an empty value and text that is not JSON all answer 0007.
        assertEquals("0007", call("sms", "IMPORT", "ADDSMS", "not json").text());
    }

    @Test
    public void queryStreamsThreads() throws Exception {
        put("content://sms", "thread_id", 3, "address", "555", "body", "hi", "date", 11, "type", 1, "read", 1);
        String mms = put("content://mms", "thread_id", 3, "date", 12, "msg_box", 1).getLastPathSegment();
        String part = put("content://mms/part", "mid", mms, "ct", "text/plain", "text", "pic").getLastPathSegment();
        // A phones row with data1 555 is what links the thread's address to contact 9.
        put("content://com.android.contacts/data/phones", "data1", "555", "contact_id", 9);
        try (Conn conn = open()) {
            Reply r = conn.send("sms", "QUERY", null).reply();
            // Each thread arrives as a reply with flag 1 holding its sms and its mms with parts,
            // and a closing END with flag 0 follows.
            assertEquals(1, r.flag);
            JsonObject t = JsonParser.parseString(r.text()).getAsJsonObject();
            assertEquals("3", t.get("threadId").getAsString());
            assertEquals("9", t.get("contactId").getAsString());
            assertEquals("hi", t.getAsJsonArray("sms").get(0).getAsJsonObject().get("body").getAsString());
            JsonObject p = t.getAsJsonArray("mms").get(0).getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject();
            assertEquals(part + ",text/plain,pic", p.get("id").getAsString() + "," + p.get("contentType").getAsString()
                    + "," + p.get("text").getAsString());
            r = conn.reply();
            assertEquals(0, r.flag);
            assertEquals("END", r.text());
        }
    }

    @Test
    public void attachmentGivesPartBytes() throws Exception {
        File f = write(new File(storage, "a.jpg"), new byte[]{1, 2, 3});
        String part = put("content://mms/part", "mid", 1, "_data", f).getLastPathSegment();
        // The part's _data file is read and sent as raw bytes, and an unknown part id gets 0003.
        assertArrayEquals(new byte[]{1, 2, 3}, call("sms", "QUERY", "attchmentId", part).data);
        assertEquals("0003", call("sms", "QUERY", "attchmentId", "99").text());
    }

    @Test
    public void thumbnailGivesContactPhoto() throws Exception {
        ContentValues v = new ContentValues();
        v.put("data15", new byte[]{4, 5});
        cr.insert(Uri.parse("content://com.android.contacts/contacts/7/photo"), v);
        assertArrayEquals(new byte[]{4, 5}, call("sms", "THUMBNAIL", "contactId", "7").data);
        // Both a contact without a photo and an id that is not a number answer 0003.
        assertEquals("0003", call("sms", "THUMBNAIL", "contactId", "8").text());
        assertEquals("0003", call("sms", "THUMBNAIL", "contactId", "x").text());
    }

    private void switched(String action, String code, String toPackage) throws Exception {
        try (Conn conn = open()) {
            assertEquals(code, conn.send("sms", action, null).reply().text());
            conn.send("sms", "QUERY", null, "attchmentId", "0").reply(); // the request before has ended
        }
        // The activity started by the request, if any, carries the package to make default, and no
        // started activity gives null.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(toPackage, i == null ? null : i.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void defaultSmsAppSwitch() throws Exception {
        String me = RuntimeEnvironment.getApplication().getPackageName();
        ShadowSms.setDefaultSmsPackage("other.sms");
        // While another app is default, CHECKSMSDEFAPP answers 0012, asks to make this app
        // default, and keeps other.sms as the previous default.
        switched("CHECKSMSDEFAPP", "0012", me);
        assertEquals("other.sms", MainApplication.getDefaultSmsApp());
        // SETSMSAPP while this app is not default answers 0000 and starts nothing.
        switched("SETSMSAPP", "0000", null);
        ShadowSms.setDefaultSmsPackage(me);
        switched("CHECKSMSDEFAPP", "0000", null);
        // Once this app is default, SETSMSAPP answers 0012 and asks to give the role back to the
        // stored other.sms.
        switched("SETSMSAPP", "0012", "other.sms");
    }

    @Test
    public void canBeChosenAsDefaultSmsApp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Uri to = Uri.parse("smsto:555");
        String prefix = "android.imobie.com.imobieservice.";
        // These four lookups match the platform's rule for a default SMS app: an SMS_DELIVER
        // receiver, a WAP_PUSH_DELIVER receiver for the MMS type, a RESPOND_VIA_MESSAGE service
        // and a SENDTO activity for smsto.
        assertEquals(prefix + "messageservice.SmsReceiver", pm.queryBroadcastReceivers(
                new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0).get(0).activityInfo.name);
        assertEquals(prefix + "messageservice.MmsReceiver", pm.queryBroadcastReceivers(new Intent(
                Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message"), 0)
                .get(0).activityInfo.name);
        assertEquals(prefix + "messageservice.HeadlessSmsSendService", pm.queryIntentServices(
                new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, to), 0).get(0).serviceInfo.name);
        assertFalse(pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, to), 0).isEmpty());
    }
}
