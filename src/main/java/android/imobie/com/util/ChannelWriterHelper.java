package android.imobie.com.util;

import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;

/**
 * Writes replies: int32 length of the data, one flag byte (0: last reply to the request, 1: more
 * follow), then the data.
 */
public class ChannelWriterHelper {

    public static void Writer(Channel channel, byte[] data, int flag) {
        ChannelBuffer buffer = ChannelBuffers.buffer(5 + data.length);
        buffer.writeInt(data.length);
        buffer.writeByte(flag);
        buffer.writeBytes(data);
        channel.write(buffer);
    }

    public static void Writer(Channel channel, byte[] data) {
        Writer(channel, data, 0);
    }

    public static void Writer(Channel channel, String data) {
        Writer(channel, data.getBytes(StandardCharsets.UTF_8), 0);
    }

    public static void WriterWithoutHead(Channel channel, String data) {
        channel.write(ChannelBuffers.wrappedBuffer(data.getBytes(StandardCharsets.UTF_8)));
    }
}
