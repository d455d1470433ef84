package android.imobie.com.communicate.image;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.imobie.com.SocketTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ImageCommunicateTest extends SocketTestBase {

    static byte[] jpg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** IMPORT in two fragments, then SYNC. */
    void put(String id, String name, byte[] img) throws Exception {
        try (Conn c = open()) {
            for (int i = 0; i < 2; i++) {
                c.send("image", "IMPORT", Arrays.copyOfRange(img, i * 99, i > 0 ? img.length : 99), "uniqueId", id, "fileName", name);
                assertEquals("import_fragment_finished", new String(c.raw(24)));
            }
            assertEquals("0000", c.send("image", "SYNC", null, "uniqueId", id, "fileName", name).reply().text());
        }
    }

    String query(String table) throws Exception {
        return call("image", "QUERY", "tableName", table).text();
    }

    @Test
    public void importSavesTheFileAndAThumbnail() throws Exception {
        byte[] img = jpg(300, 200);
        put("1", "a.b.jpg", img);
        put("2", "a.b.jpg", img);
        assertArrayEquals(img, Files.readAllBytes(new File(storage, "Image/a.b.jpg").toPath()));
        assertArrayEquals(img, Files.readAllBytes(new File(storage, "Image/a.b(1).jpg").toPath()));
        File[] thumbs = new File(storage, "DCIM/.thumbnails").listFiles();
        assertEquals(2, thumbs.length);
        for (File t : thumbs) assertEquals(300, BitmapFactory.decodeFile(t.getPath()).getWidth());
        String rows = query("thumbnails");
        assertTrue(rows, rows.contains("\"imageId\":\"1\"") && rows.contains("\"imageId\":\"2\""));
    }

    @Test
    public void queryListsRowsAndUnlistedDcimImages() throws Exception {
        assertEquals("0003", query("images"));
        assertEquals("0003", query("thumbnails"));
        byte[] img = jpg(8, 8);
        put("1", "a.jpg", img);
        write(new File(storage, "DCIM/b.png"), img);
        String rows = query("images");
        assertTrue(rows, rows.contains("\"size\":" + img.length + ",\"url\":\"" + storage + "/Image/a.jpg\""));
        assertTrue(rows, rows.contains("\"url\":\"" + storage + "/DCIM/b.png\",\"width\":0,\"height\":0,\"dateAdded\":0,\"dateModified\":0,\"delete\":true"));
        assertTrue(query("thumbnails").contains("\"imageId\":\"1\""));
    }

    @Test
    public void exportSendsTheHeadThenTheFile() throws Exception {
        byte[] data = new byte[30000];
        new java.util.Random(1).nextBytes(data);
        File f = write(new File(storage, "DCIM/c.jpg"), data);
        try (Conn c = open()) {
            assertEquals("{\"code\":\"0008\",\"fileLen\":30000}", c.send("image", "EXPORT", null, "sourcePath", f.getPath()).reply().text());
            assertArrayEquals(data, c.raw(data.length));
        }
    }

    @Test
    public void thumbnailShrinksTheImageElseSendsTheStoredThumbnail() throws Exception {
        File real = write(new File(storage, "DCIM/r.jpg"), jpg(960, 480));
        File thumb = write(new File(storage, "t.jpg"), new byte[]{1, 2, 3});
        byte[] got = call("image", "THUMBNAIL", "realImagePath", real.getPath(), "thumbnailImagePath", thumb.getPath()).data;
        assertEquals(240, BitmapFactory.decodeByteArray(got, 0, got.length).getWidth());
        assertArrayEquals(new byte[]{1, 2, 3}, call("image", "THUMBNAIL", "realImagePath", "/no", "thumbnailImagePath", thumb.getPath()).data);
        assertEquals("0003", call("image", "THUMBNAIL", "realImagePath", "/no", "thumbnailImagePath", "/no").text());
    }

    @Test
    public void exportFileBytesSendsTheImageElseItsThumbnail() throws Exception {
        File real = write(new File(storage, "r.jpg"), new byte[]{4, 5});
        File thumb = write(new File(storage, "t.jpg"), new byte[]{6});
        assertArrayEquals(new byte[]{4, 5}, call("image", "ExportFileBytes", "realImagePath", real.getPath(), "thumbnailImagePath", thumb.getPath()).data);
        assertArrayEquals(new byte[]{6}, call("image", "ExportFileBytes", "realImagePath", "/no", "thumbnailImagePath", thumb.getPath()).data);
        assertEquals("0003", call("image", "ExportFileBytes", "realImagePath", "/no", "thumbnailImagePath", "/no").text());
    }

    @Test
    public void deleteRemovesFilesAndRows() throws Exception {
        put("1", "a.jpg", jpg(8, 8));
        String image = storage + "/Image/a.jpg";
        String thumb = query("thumbnails").replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
        assertEquals("0000:0000", call("image", "DELETE", "imageId", "1", "imageUrl", image, "thumbnailId", "1", "thumbnailUrl", thumb).text());
        assertFalse(new File(image).exists() || new File(thumb).exists());
        assertEquals("0003", query("images"));
        assertEquals("0003", query("thumbnails"));
        put("2", "a.jpg", jpg(8, 8));
        assertEquals("0000:0002", call("image", "DELETE", "imageId", "2", "imageUrl", image, "thumbnailId", "1", "thumbnailUrl", thumb).text());
    }
}
