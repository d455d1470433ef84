/*
 * Runs AudioTest's static steps in order against one sample file under storage/audio. The sequence
 * is sync, query, delete, scan and query again, then sync after the file is gone.
 */
package android.imobie.com.communicate.audio;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.imobie.com.SocketTestBase;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AudioTestTest extends SocketTestBase {
    private static String firstId() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            // The result of moveToFirst is not checked, so this needs at least one audio row to
            // exist.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void syncsDeletesAndScansTheSample() throws Exception {
        File song = write(new File(storage, "audio/Yes I Do.mp3"), new byte[]{1, 2, 3});
        assertEquals("0000", AudioTest.syncAudio());
        assertEquals(song.getPath(), AudioTest.QueryAudio().get(0).getUrl());
        assertEquals("0000", AudioTest.deleteAudio(firstId()));
        assertEquals(0, AudioTest.QueryAudio().size());
        // After the row is deleted, scanAudio must add the file that is still on disk back to the
        // table.
        AudioTest.scanAudio();
        assertEquals(song.getPath(), AudioTest.QueryAudio().get(0).getUrl());
        song.delete();
        // With the file removed, a new sync answers 0002.
        assertEquals("0002", AudioTest.syncAudio());
    }
}
