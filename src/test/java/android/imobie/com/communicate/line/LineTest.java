/*
 * Tests the line command: ATTACHMENT sends an image from a media uri shrunk and any other file as
 * it is, and EXPORT sends an attachment's bytes. Uris without a row or file answer 0003.
 */
package android.imobie.com.communicate.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.imobie.com.SocketTestBase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

public class LineTest extends SocketTestBase {
    /**
     * A media uri for an image row that is never inserted.
     */
    private static final String GONE = "content://media/external/images/media/99";

    @Test
    public void attachmentShrinksImagesAndSendsOtherFiles() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from text
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        ContentValues v = new ContentValues();
        v.put("_data", write(new File(storage, "a.jpg"), jpg.toByteArray()).getPath());
        String uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v).toString();
        byte[] got = call("line", "ATTACHMENT", "attachement_local_uri", uri).data;
        Bitmap bm = BitmapFactory.decodeByteArray(got, 0, got.length);
        // The 300 by 200 JPEG comes back as 148 by 99, and its first byte must be 255.
        assertEquals("148x99 255", bm.getWidth() + "x" + bm.getHeight() + " " + (got[0] & 0xFF));
        File txt = write(new File(storage, "a.txt"), "hello".getBytes());
        assertEquals("hello", call("line", "ATTACHMENT", "attachement_local_uri", "file://" + txt).text());
        assertEquals("0003", call("line", "ATTACHMENT", "attachement_local_uri", GONE).text());
        Uri piped = Uri.parse("content://media/external/file/7"); // a stream that tells no size
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(piped,
                new ByteArrayInputStream("hello".getBytes()) {
                    @Override
                    public synchronized int available() {
                        return 0;
                    }
                });
        // The body must be read to its end even though available reports 0.
        assertEquals("hello", call("line", "ATTACHMENT", "attachement_local_uri", piped.toString()).text());
    }

    @Test
    public void exportSendsAttachmentBytes() throws Exception {
        byte[] data = {1, 2, 3, 4};
        File f = write(new File(storage, "b.bin"), data);
        assertArrayEquals(data, call("line", "EXPORT", "attachement_local_uri", "file://" + f).data);
        assertEquals("0003", call("line", "EXPORT", "attachement_local_uri", GONE).text());
    }
}
