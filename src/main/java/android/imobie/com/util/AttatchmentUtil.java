package android.imobie.com.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jboss.netty.channel.Channel;

public class AttatchmentUtil {

    /** Sends the stream's bytes as one reply, "0003" when it is empty, and closes it. */
    public static void ExportAttatchmentToPc(InputStream input, Channel channel) throws IOException {
        byte[] bytes = readAll(input);
        ChannelWriterHelper.Writer(channel, bytes.length > 0 ? bytes : "0003".getBytes("utf-8"));
    }

    /** The stream's bytes; closes the stream. */
    public static byte[] readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            input.close();
        }
    }
}
