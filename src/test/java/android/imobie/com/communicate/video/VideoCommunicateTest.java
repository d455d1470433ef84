package android.imobie.com.communicate.video;

import static android.imobie.com.communicate.audio.AudioCommunicateTest.*;
import static android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.imobie.com.SocketTestBase;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class VideoCommunicateTest extends SocketTestBase {

    @Test
    public void importInFragmentsThenSync() throws Exception {
        byte[] clip = bytes(20000);
        File dir = new File(storage, "video");
        try (Conn c = open()) {
            for (String id : new String[]{"v1", "v2"})
                assertEquals("0000", importAndSync(c, "video", id, clip, "fileName", "c.mp4", "uniqueId", id,
                        "videoName", id, "videoSize", "9", "videoDuration", "7"));
            assertEquals("0001", c.send("video", "IMPORT", clip, "uniqueId", "v3", "fileName", "../x.mp4").reply().text());
        }
        assertArrayEquals(clip, Files.readAllBytes(new File(dir, "c.mp4").toPath()));
        assertArrayEquals(clip, Files.readAllBytes(new File(dir, "c(1).mp4").toPath()));
        assertFalse(new File(storage, "x.mp4").exists());
        assertEquals(dir + "/c.mp4,v1,9,7;" + dir + "/c(1).mp4,v2,9,7;",
                rows(EXTERNAL_CONTENT_URI, "_data", "_display_name", "_size", "duration"));
    }

    @Test
    public void queryListsRowsAndUnknownVideos() throws Exception {
        assertEquals("0003", call("video", "QUERY").text());
        insert(EXTERNAL_CONTENT_URI, "_data", write(new File(storage, "video/in.mp4"), new byte[1]), "_display_name", "In");
        for (String name : new String[]{"a.flv", "b.3gp", "c.txt"}) write(new File(storage, "video/" + name), new byte[3]);
        List<Map<String, Object>> list = new Gson().fromJson(call("video", "QUERY").text(), List.class);
        assertEquals(3, list.size());
        assertEquals("In", list.get(0).get("name"));
        assertEquals(false, list.get(0).get("delete"));
        assertEquals(true, list.get(1).get("delete"));
        assertEquals(true, list.get(2).get("delete"));
    }

    @Test
    public void thumbnailIsAJpegFrame() throws Exception {
        String path = storage + "/video/t.mp4";
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        byte[] jpeg = call("video", "THUMBNAIL", "videoPath", path).data;
        assertEquals(240, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals("0003", call("video", "THUMBNAIL", "videoPath", storage + "/none.mp4").text());
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File f = write(new File(storage, "video/d.mp4"), new byte[1]);
        String id = insert(EXTERNAL_CONTENT_URI, "_data", f).getLastPathSegment();
        assertEquals("0000", call("video", "DELETE", "videoId", id, "videoUrl", f.getPath()).text());
        assertFalse(f.exists());
        assertEquals("", rows(EXTERNAL_CONTENT_URI, "_id"));
        assertEquals("0002", call("video", "DELETE", "videoId", id, "videoUrl", f.getPath()).text());
    }
}
