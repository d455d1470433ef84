/*
 * Tests the image command. IMPORT comes in two fragments and SYNC then saves the file, makes a
 * thumbnail and adds rows. The other tests cover QUERY of the images and thumbnails tables,
 * THUMBNAIL, ExportFileBytes, EXPORT and DELETE. put performs the full import and asserts that
 * SYNC answers 0000, so each test checks its effects on disk and in the tables.
 */
package android.imobie.com.communicate.image;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.imobie.com.SocketTestBase;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import device.SystemProvider;

public class ImageCommunicateTest extends SocketTestBase {

    static byte[] jpg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed as JPEG at quality 90 gives real image data of any wanted
        // size.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** IMPORT in two fragments, then SYNC; dir, if given, is the folder to save in. */
    void put(String id, String name, byte[] img, String... dir) throws Exception {
        // The same parameters go with each IMPORT and with the SYNC, and an optional dir is added
        // as a fifth pair.
        String[] params = dir.length == 0 ? new String[]{"uniqueId", id, "fileName", name}
                : new String[]{"uniqueId", id, "fileName", name, "dir", dir[0]};
        try (Conn c = open()) {
            for (int i = 0; i < 2; i++) {
                // The first fragment is bytes 0 to 98 and the second is everything from byte 99
                // on.
                c.send("image", "IMPORT", Arrays.copyOfRange(img, i * 99, i > 0 ? img.length : 99), params);
                assertEquals("import_fragment_finished", new String(c.raw(24)));
            }
            assertEquals("0000", c.send("image", "SYNC", null, params).reply().text());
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
        // A name with two dots keeps its last extension, so the second copy becomes a.b(1).jpg.
        assertArrayEquals(img, Files.readAllBytes(new File(storage, "Image/a.b(1).jpg").toPath()));
        File[] thumbs = new File(storage, "DCIM/.thumbnails").listFiles();
        assertEquals(2, thumbs.length);
        // Both thumbnails stay 300 wide, the width of the source, so an image this size is not
        // shrunk.
        for (File t : thumbs) assertEquals(300, BitmapFactory.decodeFile(t.getPath()).getWidth());
        String rows = query("thumbnails");
        assertTrue(rows, rows.contains("\"imageId\":\"1\"") && rows.contains("\"imageId\":\"2\""));
    }

    @Test
    public void thumbnailsAreNamedByTheWholePath() throws Exception {
        byte[] img = jpg(8, 8);
        put("1", "p", img);
        String dir = storage + "/x.d/";
        put("2", "p", img, dir);
        put("3", "q", img, dir);
        // The two files named p in different folders get separate thumbnails, which makes three
        // files for three imports.
        assertEquals(3, new File(storage, "DCIM/.thumbnails").listFiles().length);
    }

    /**
     * This media provider returns null for any insert into images/media and passes all other
     * inserts to SystemProvider, so a SYNC can find no image row to link a thumbnail to.
     */
    public static class NoImageRows extends SystemProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return uri.getPath().contains("images/media") ? null : super.insert(uri, values);
        }
    }

    @Test
    public void syncRecordsNoThumbnailItCouldNotMakeOrLink() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A plain file named DCIM keeps the thumbnail folder from being created for a.jpg.
        write(new File(storage, "DCIM"), new byte[1]);
        put("1", "a.jpg", jpg(8, 8));
        new File(storage, "DCIM").delete();
        // A directory is made at the exact path where b's thumbnail would be written: the whole
        // image path without slashes, plus .jpg.
        new File(storage, "DCIM/.thumbnails/" + (storage + "/Image/b").replace("/", "") + ".jpg").mkdirs();
        put("2", "b.jpg", jpg(8, 8));
        put("3", "c.jpg", new byte[200]);
        // None of the first three imports may leave a thumbnail row, although every SYNC answered
        // 0000.
        assertEquals("0003", query("thumbnails"));
        Robolectric.setupContentProvider(NoImageRows.class, "media");
        put("4", "d.jpg", jpg(8, 8));
        assertEquals("0003", query("thumbnails"));
    }

    @Test
    public void queryListsRowsAndUnlistedDcimImages() throws Exception {
        assertEquals("0003", query("images"));
        assertEquals("0003", query("thumbnails"));
        byte[] img = jpg(8, 8);
        put("1", "a.jpg", img);
        write(new File(storage, "DCIM/b.png"), img);
        String rows = query("images");
        // The imported file is listed with its size and its path under Image.
        assertTrue(rows, rows.contains("\"size\":" + img.length + ",\"url\":\"" + storage + "/Image/a.jpg\""));
        // The png written straight into DCIM has no row, so it is listed with zero sizes and dates
        // and with delete true.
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
            // After the bytes are sent, the server has closed the connection.
            assertTrue(c.closed());
        }
    }

    @Test
    public void thumbnailShrinksTheImageElseSendsTheStoredThumbnail() throws Exception {
        File real = write(new File(storage, "DCIM/r.jpg"), jpg(960, 480));
        File thumb = write(new File(storage, "t.jpg"), new byte[]{1, 2, 3});
        byte[] got = call("image", "THUMBNAIL", "realImagePath", real.getPath(), "thumbnailImagePath", thumb.getPath()).data;
        // The 960 by 480 image is sent shrunk to 240 wide.
        assertEquals(240, BitmapFactory.decodeByteArray(got, 0, got.length).getWidth());
        assertArrayEquals(new byte[]{1, 2, 3}, call("image", "THUMBNAIL", "realImagePath", "/no", "thumbnailImagePath", thumb.getPath()).data);
        try (Conn c = open()) {
            assertEquals("0003", c.send("image", "THUMBNAIL", null, "realImagePath", "/no", "thumbnailImagePath", "/no").reply().text());
            // After a 0003 reply, the same connection still answers a later THUMBNAIL request.
            assertArrayEquals(new byte[]{1, 2, 3}, c.send("image", "THUMBNAIL", null, "realImagePath", "/no", "thumbnailImagePath", thumb.getPath()).reply().data);
        }
    }

    @Test
    public void exportFileBytesSendsTheImageElseItsThumbnail() throws Exception {
        File real = write(new File(storage, "r.jpg"), new byte[]{4, 5});
        File thumb = write(new File(storage, "t.jpg"), new byte[]{6});
        assertArrayEquals(new byte[]{4, 5}, call("image", "ExportFileBytes", "realImagePath", real.getPath(), "thumbnailImagePath", thumb.getPath()).data);
        assertArrayEquals(new byte[]{6}, call("image", "ExportFileBytes", "realImagePath", "/no", "thumbnailImagePath", thumb.getPath()).data);
        try (Conn c = open()) {
            assertEquals("0003", c.send("image", "ExportFileBytes", null, "realImagePath", "/no", "thumbnailImagePath", "/no").reply().text());
            assertArrayEquals(new byte[]{6}, c.send("image", "ExportFileBytes", null, "realImagePath", "/no", "thumbnailImagePath", thumb.getPath()).reply().data);
        }
    }

    @Test
    public void deleteRemovesFilesAndRows() throws Exception {
        put("1", "a.jpg", jpg(8, 8));
        String image = storage + "/Image/a.jpg";
        // The greedy match keeps the last url in the reply, which is the only thumbnail here.
        String thumb = query("thumbnails").replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
        // The reply holds two codes joined by a colon: the image result first, then the thumbnail
        // result.
        assertEquals("0000:0000", call("image", "DELETE", "imageId", "1", "imageUrl", image, "thumbnailId", "1", "thumbnailUrl", thumb).text());
        assertFalse(new File(image).exists() || new File(thumb).exists());
        assertEquals("0003", query("images"));
        assertEquals("0003", query("thumbnails"));
        put("2", "a.jpg", jpg(8, 8));
        // Image 2 is deleted, but thumbnail 1 is already gone, so the second code is 0002.
        assertEquals("0000:0002", call("image", "DELETE", "imageId", "2", "imageUrl", image, "thumbnailId", "1", "thumbnailUrl", thumb).text());
    }
}
