/*
 * Tests the permission command, which probes system content providers and answers with a final
 * code. The providers are swapped with Robolectric for ones that refuse or delay each query. The
 * probes must leave no rows behind, a refused query must give 0011, and one stalled probe must
 * first send 0018 with flag 1 before the final 0000.
 */
package android.imobie.com.communicate.permission;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.imobie.com.SocketTestBase;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import device.SystemProvider;

public class LowPermissionTest extends SocketTestBase {
    /**
     * Every query throws SecurityException, as when the permission is missing.
     */
    public static class Refusing extends SystemProvider {
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            throw new SecurityException("no permission");
        }
    }

    /** Answers each query after delayMillis. */
    public static class Delayed extends SystemProvider {
        /**
         * Static, so it must be set before the provider is installed and applies to every Delayed
         * instance.
         */
        static long delayMillis;

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.query(u, p, s, a, o);
        }
    }

    /** The final reply: a run slowed by the first loading of classes may be told 0018 first. */
    private String check() throws Exception {
        try (Conn conn = open()) {
            Reply r = conn.send("permission", "QUERY", null).reply();
            while (r.flag == 1) r = conn.reply();
            return r.text();
        }
    }

    @Test
    public void allProbesPassAndLeaveNoRows() throws Exception {
        assertEquals("0000", check());
        // After the probes, each of the five tables they touch must be empty again.
        for (String uri : new String[]{"call_log/calls", "com.android.contacts/raw_contacts",
                "com.android.calendar/events", "sms", "mms"}) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(Uri.parse("content://" + uri), null, null, null, null)) {
                assertEquals(uri, 0, c.getCount());
            }
        }
        // Only the calendar provider refuses, and that alone turns the result into 0011.
        Robolectric.setupContentProvider(Refusing.class, "com.android.calendar");
        assertEquals("0011", check());
        SystemProvider.install();
        // A 3000 ms delay on contacts is long enough for the interim 0018 to be sent before the
        // final reply.
        Delayed.delayMillis = 3000; // a stalled probe
        Robolectric.setupContentProvider(Delayed.class, "com.android.contacts");
        try (Conn conn = open()) {
            Reply r = conn.send("permission", "QUERY", null).reply();
            assertEquals(1, r.flag);
            assertEquals("0018", r.text());
            r = conn.reply();
            assertEquals(0, r.flag);
            assertEquals("0000", r.text());
        }
    }

    @Test
    public void probesThatAreEachQuickAreNotTakenForAStall() throws Exception {
        check(); // loads the classes
        Delayed.delayMillis = 150;
        // All six authorities are delayed 150 ms each.
        for (String authority : new String[]{"media", "com.android.calendar", "call_log",
                "com.android.contacts", "sms", "mms"}) {
            Robolectric.setupContentProvider(Delayed.class, authority);
        }
        Reply r = call("permission", "QUERY");
        // Even so, the answer is a single reply with flag 0 and no interim 0018.
        assertEquals(0, r.flag);
        assertEquals("0000", r.text());
    }
}
