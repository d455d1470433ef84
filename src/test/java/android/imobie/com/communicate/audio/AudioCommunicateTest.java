/*
 * Tests the audio command: fragmented IMPORT followed by SYNC, QUERY, THUMBNAIL from album art,
 * and DELETE. The static helpers bytes, insert, rows and importAndSync are also used by other test
 * classes. rows lets a whole media table be checked as one string.
 */
package android.imobie.com.communicate.audio;

import static android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.imobie.com.SocketTestBase;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AudioCommunicateTest extends SocketTestBase {
    public static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with n gives the same n bytes on every call, so separate calls with the same
        // size produce equal data.
        new Random(n).nextBytes(b);
        return b;
    }

    public static Uri insert(Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        // Arguments come in key-value pairs and each value is stored through String.valueOf, so a
        // File argument is stored as its path.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
    }

    public static String rows(Uri uri, String... cols) {
        String s = "";
        // Rows are ordered by _id. Each row's columns are joined by commas and each row ends with
        // a semicolon, so an empty table gives "".
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, cols, null, null, "_id")) {
            while (c.moveToNext()) for (int i = 0; i < cols.length; i++) s += c.getString(i) + (i < cols.length - 1 ? "," : ";");
        }
        return s;
    }

    /** Sends data as IMPORT fragments, then a SYNC with sync params; returns the SYNC reply. */
    public static String importAndSync(Conn c, String type, String id, byte[] data, String... sync) throws Exception {
        // Data is cut into 9000-byte fragments; for example, 20000 bytes go as 9000, 9000 and
        // 2000. Each fragment carries the uniqueId and the first pair of the sync parameters, and
        // must be acknowledged with 24 raw bytes of text before the next one is sent.
        for (int at = 0; at < data.length; at += 9000) {
            c.send(type, "IMPORT", Arrays.copyOfRange(data, at, Math.min(at + 9000, data.length)), "uniqueId", id, sync[0], sync[1]);
            assertEquals("import_fragment_finished", new String(c.raw(24)));
        }
        return c.send(type, "SYNC", null, sync).reply().text();
    }

    @Test
    public void importInFragmentsThenSync() throws Exception {
        byte[] song = bytes(20000);
        File dir = new File(storage, "audio");
        try (Conn c = open()) {
            // Both imports use the same fileName s.mp3, so the second file has to be saved as
            // s(1).mp3.
            for (String id : new String[]{"a1", "a2"})
                assertEquals("0000", importAndSync(c, "audio", id, song, "fileName", "s.mp3", "uniqueId", id, "audioName", id,
                        "audioSize", "9", "audioTitle", "T", "audioArtists", "A", "audioAlbum", "B", "audioDuration", "7"));
            assertEquals("0002", c.send("audio", "IMPORT", song, "uniqueId", "a3", "fileName", "../x.mp3").reply().text());
            c.send("audio", "SYNC", null, "uniqueId", "a4", "fileName", "none.mp3");
            // A SYNC for an id that never got data is read as 9 raw bytes. The text after the
            // first five must be 0004.
            assertEquals("0004", new String(c.raw(9)).substring(5));
        }
        assertArrayEquals(song, Files.readAllBytes(new File(dir, "s.mp3").toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(dir, "s(1).mp3").toPath()));
        assertFalse(new File(storage, "x.mp3").exists());
        // Each media row takes its title, size, artist, album and duration from the SYNC
        // parameters, and its display name is the uniqueId.
        assertEquals(dir + "/s.mp3,a1,T,9,A,B,7;" + dir + "/s(1).mp3,a2,T,9,A,B,7;",
                rows(EXTERNAL_CONTENT_URI, "_data", "_display_name", "title", "_size", "artist", "album", "duration"));
    }

    @Test
    public void queryListsRowsAndUnknownMp3s() throws Exception {
        assertEquals("0003", call("audio", "QUERY").text());
        insert(EXTERNAL_CONTENT_URI, "_data", write(new File(storage, "audio/in.mp3"), new byte[1]), "title", "In");
        write(new File(storage, "audio/sub/new.mp3"), new byte[3]);
        write(new File(storage, "audio/note.txt"), new byte[1]);
        // Two entries are expected: first the media row, marked delete false, then the mp3 found
        // only on disk in a subfolder, marked delete true. note.txt is not listed.
        List<Map<String, Object>> list = new Gson().fromJson(call("audio", "QUERY").text(), List.class);
        assertEquals(2, list.size());
        assertEquals("In", list.get(0).get("title"));
        assertEquals(false, list.get(0).get("delete"));
        assertEquals(storage + "/audio/sub/new.mp3", list.get(1).get("url"));
        assertEquals(true, list.get(1).get("delete"));
    }

    @Test
    public void thumbnailIsTheAlbumArt() throws Exception {
        byte[] art = {1, 2, 3};
        insert(Uri.parse("content://media/external/audio/albumart"), "_id", 5, "_data", write(new File(storage, "art"), art));
        // The album art is found by audioAlbumId 5, and album 6, which has no art row, gets 0003.
        assertArrayEquals(art, call("audio", "THUMBNAIL", "audioId", "1", "audioAlbumId", "5").data);
        assertEquals("0003", call("audio", "THUMBNAIL", "audioId", "1", "audioAlbumId", "6").text());
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File f = write(new File(storage, "audio/d.mp3"), new byte[1]);
        String id = insert(EXTERNAL_CONTENT_URI, "_data", f).getLastPathSegment();
        assertEquals("0000", call("audio", "DELETE", "audioId", id, "audioUrl", f.getPath()).text());
        assertFalse(f.exists());
        assertEquals("", rows(EXTERNAL_CONTENT_URI, "_id"));
        // A second delete of the same id and path answers 0002.
        assertEquals("0002", call("audio", "DELETE", "audioId", id, "audioUrl", f.getPath()).text());
    }
}
