/*
 * Tests the ringtone command: QUERY lists only media rows marked as ringtones, and EXPORT, shared
 * here with the audio and video commands, sends a head and then the file's bytes.
 */
package android.imobie.com.communicate.Ringtone;

import static android.imobie.com.communicate.audio.AudioCommunicateTest.bytes;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.imobie.com.SocketTestBase;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RingtoneCommunicateTest extends SocketTestBase {

    @Test
    public void queryListsRingtonesOnly() throws Exception {
        // The first row has is_ringtone 0, so right after it no ringtone exists and QUERY must
        // answer 0003. The second row, with is_ringtone 1, is the only one that may be listed.
        for (int r = 0; r < 2; r++) {
            ContentValues v = new ContentValues();
            v.put("title", "t" + r);
            v.put("is_ringtone", r);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, v);
            if (r == 0) assertEquals("0003", call("ringtone", "QUERY").text());
        }
        List<Map<String, Object>> list = new Gson().fromJson(call("ringtone", "QUERY").text(), List.class);
        assertEquals(1, list.size());
        assertEquals("t1", list.get(0).get("title"));
    }

    @Test
    public void exportSendsTheFileBytes() throws Exception {
        byte[] data = bytes(30000);
        File f = write(new File(storage, "e.bin"), data);
        // The same export checks run for all three command types, each on its own connection.
        for (String type : new String[]{"audio", "video", "ringtone"}) {
            try (Conn c = open()) { // an export ends its connection
                // A path with x appended does not exist and gets code 0010 with fileLen 0. The
                // connection still serves the next EXPORT, which succeeds.
                assertEquals("{\"code\":\"0010\",\"fileLen\":0}", c.send(type, "EXPORT", null, "sourcePath", f + "x").reply().text());
                assertEquals("{\"code\":\"0008\",\"fileLen\":30000}", c.send(type, "EXPORT", null, "sourcePath", f.getPath()).reply().text());
                assertArrayEquals(data, c.raw(data.length));
            }
        }
    }
}
