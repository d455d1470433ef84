/*
 * Tests the document command over a socket connection. They cover QUERY for the WhatsApp, Files
 * and other kinds, EXPORT of a file's bytes, and the folder scan in FileDocumentFliteOperate.
 * query gathers every reply of one request, and names reduces each reply to its fileName and
 * parentName so a whole listing can be compared as one string. The scan test swaps the socket for
 * a proxy Channel that records each written buffer, so no connection is needed.
 */
package android.imobie.com.communicate.Doucment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.imobie.com.SocketTestBase;
import android.imobie.com.android.imobiel.com.db.FileDocumentFliteOperate;
import android.provider.MediaStore;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DocumentTest extends SocketTestBase {

    /** Each reply as name<parentName, or its text when it is no FileData. */
    private static String names(String replies) {
        StringBuilder s = new StringBuilder();
        for (String line : replies.split("\n")) {
            // The lazy groups stop at the first closing quote, and the middle .* requires fileName
            // to come before parentName on the same line. For example, a reply with
            // "fileName":"a.txt" and later "parentName":"Media" becomes a.txt<Media, while a line
            // without both, such as END or 0003, is kept as it stands.
            Matcher m = Pattern.compile("\"fileName\":\"(.*?)\".*\"parentName\":\"(.*?)\"").matcher(line);
            s.append(s.length() > 0 ? " " : "").append(m.find() ? m.group(1) + "<" + m.group(2) : line);
        }
        return s.toString();
    }

    private String query(String... params) throws Exception {
        try (Conn c = open()) {
            c.send("document", "QUERY", null, params);
            StringBuilder s = new StringBuilder();
            Reply r;
            // The do-while reads at least one reply and goes on while the flag is 1. So the first
            // reply whose flag is not 1, such as the closing END, is still included and ends the
            // loop.
            do s.append(s.length() > 0 ? "\n" : "").append((r = c.reply()).text()); while (r.flag == 1);
            return names(s.toString());
        }
    }

    /**
     * Builds a file in the folder itself, one in Media and one in Media/Sub, with sizes of 3, 1
     * and 2 bytes, so the scans have two levels of subfolders.
     */
    private void tree(File dir) throws Exception {
        write(new File(dir, "top.txt"), new byte[3]);
        write(new File(dir, "Media/a.txt"), new byte[1]);
        write(new File(dir, "Media/Sub/deep.txt"), new byte[2]);
    }

    @Test
    public void whatsAppScansFolderUnderStorage() throws Exception {
        tree(new File(storage, "WA"));
        // The expected listing has the Media folder before its files and no entry for Sub, and
        // deep.txt reports Media as its parent although it lies in Media/Sub.
        assertEquals("Media<WA a.txt<Media deep.txt<Media top.txt<WA END", query("Kind", "WhatsApp", "Path", "/WA"));
        // A path that does not exist gets a single 0003 reply with no END.
        assertEquals("0003", query("Kind", "WhatsApp", "Path", "/nope"));
    }

    @Test
    public void filesListsMediaRowsByCategory() throws Exception {
        String[][] rows = {{"book", "application/pdf"}, {"clip", "video/mp4"}, {"odd", "x/unknown"}};
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("title", row[0]);
            v.put("mime_type", row[1]);
            v.put("_data", "/d/" + row[0]);
            v.put("_size", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
        }
        // Only two of the three rows come back: the pdf row is listed under iBooks and the mp4 row
        // under Movies, while the row with an unknown mime type is left out.
        assertEquals("book<iBooks clip<Movies END", query("Kind", "Files"));
    }

    @Test
    public void otherKindScansPathOrStorageAndExports() throws Exception {
        tree(new File(storage, "x"));
        assertEquals("Media<x a.txt<Media deep.txt<Media top.txt<x END", query("Kind", "Any", "Path", storage + "/x"));
        assertEquals("x<" + storage.getName() + " top.txt<x a.txt<x deep.txt<x END",
                query("Kind", "Any", "Path", "/nope"));
        // A fixed seed makes the 200000 bytes the same on every run, and the export must return
        // them exactly.
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        File f = write(new File(storage, "big.bin"), data);
        try (Conn c = open()) {
            // EXPORT first answers with a head holding code 0008 and the length, then the raw
            // bytes follow on the same connection.
            assertEquals("{\"code\":\"0008\",\"fileLen\":200000}",
                    c.send("document", "EXPORT", null, "sourcePath", f.getPath()).reply().text());
            assertArrayEquals(data, c.raw(200000));
        }
    }

    @Test
    public void fliteScanSendsSupportedFilesOnly() throws Exception {
        File dir = new File(storage, "scan");
        write(new File(dir, "a.mp3"), new byte[1]);
        write(new File(dir, "b.xyz"), new byte[1]);
        write(new File(dir, "sub/c.pdf"), new byte[1]);
        write(new File(dir, "sub/download/noext"), new byte[]{(byte) 0x89, 0x50, 0x4E, 0x47});
        write(new File(dir, "sub/download/junk"), new byte[]{1, 2, 3});
        StringBuilder got = new StringBuilder();
        // The handler records every write call and answers true to isWritable and null to
        // everything else, which is all the scan needs from the channel.
        Channel ch = (Channel) Proxy.newProxyInstance(Channel.class.getClassLoader(), new Class[]{Channel.class},
                (p, m, a) -> {
                    if (m.getName().equals("write"))
                        got.append(got.length() > 0 ? "\n" : "")
                                .append(((ChannelBuffer) a[0]).toString(5, ((ChannelBuffer) a[0]).readableBytes() - 5, StandardCharsets.UTF_8));
                    return m.getName().equals("isWritable") ? true : null;
                });
        new FileDocumentFliteOperate(ch).scanSdcardFolderFile(dir.getPath());
        // a.mp3 and c.pdf are kept and b.xyz is dropped. Of the two files without an extension,
        // only noext, with its four leading bytes, is sent, and it reports sub rather than
        // download as its parent.
        assertEquals("a.mp3<scan c.pdf<sub noext<sub END", names(got.toString()));
    }
}
