/*
 * Runs the TCP server the desktop side connects to. For each connection the pipeline first cuts
 * the byte stream into frames by their leading length. The execution handler then moves each frame
 * onto a small thread pool that keeps per-connection order, and the request handler reads the JSON
 * header and passes the rest of the frame, as payload, to the static communicateHandler of the
 * module its type names. Replies travel back down through the encoder.
 */
package android.imobie.com.coreprocess;

import android.imobie.com.communicate.Apk.ControlApkManager;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.Doucment.FileDoucmentCommunicate;
import android.imobie.com.communicate.Ringtone.RingtoneCommunicate;
import android.imobie.com.communicate.audio.AudioCommunicate;
import android.imobie.com.communicate.image.ImageCommunicate;
import android.imobie.com.communicate.line.LineCommunicate;
import android.imobie.com.communicate.permission.LowPermission;
import android.imobie.com.communicate.sms.SMSCommunicate;
import android.imobie.com.communicate.video.VideoCommunicate;
import android.imobie.com.util.LogMessagerUtil;

import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

/**
 * The socket server the desktop program talks to. A request frame is an int32 length of the
 * rest, an int32 length of the JSON header, the header (a Communicate) and the payload; it is
 * handed to the module its type names, off Netty's I/O threads and in order per connection.
 */
public class MessageServerManager {
    private static final String TAG = MessageServerManager.class.getName();

    public void StartServer(int port) {
        // Boss and worker threads come from cached pools and do only socket I/O; request work runs
        // on the executor below.
        ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        // One executor is shared by every pipeline and runs the events of a single channel in
        // order on up to 4 threads. The two zeros turn off its per-channel and total memory
        // limits.
        final ExecutionHandler executionHandler =
                new ExecutionHandler(new OrderedMemoryAwareThreadPoolExecutor(4, 0, 0));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                // The decoder allows frames up to Integer.MAX_VALUE and reads a 4-byte length at
                // offset 0 with no adjustment, then strips those 4 bytes. Example: a 14-byte
                // header with a 6-byte payload arrives as int 24, int 14, 14 bytes and 6 bytes,
                // and the handler gets a 24-byte buffer that starts at the header-length int.
                return Channels.pipeline(
                        new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
                        new ByteArrayEncoder(),
                        executionHandler,
                        new RequestHandler());
            }
        });
        bootstrap.bind(new InetSocketAddress(port));
        LogMessagerUtil.WriteCoreprocessLog("server listening on " + port);
    }

    /** Writes raw byte[] messages (file data after its head) as they are. */
    private static class ByteArrayEncoder extends OneToOneEncoder {
        @Override
        protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
            // Buffers from ChannelWriterHelper pass through unchanged. A byte[] is wrapped without
            // a copy and gets no length head.
            return msg instanceof byte[] ? ChannelBuffers.wrappedBuffer((byte[]) msg) : msg;
        }
    }

    private static class RequestHandler extends SimpleChannelUpstreamHandler {
        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            ChannelBuffer frame = (ChannelBuffer) e.getMessage();
            // After the header is read the buffer's reader index sits at the payload, which is
            // where the module starts reading. A header length larger than the frame makes
            // readBytes throw, and Netty passes that to exceptionCaught.
            byte[] header = new byte[frame.readInt()];
            frame.readBytes(header);
            // Gson fills fields by name and leaves missing ones null, so a header without type
            // matches no branch below. Malformed JSON throws JsonSyntaxException.
            Communicate communicate = new Gson().fromJson(
                    new String(header, StandardCharsets.UTF_8), Communicate.class);
            Channel channel = e.getChannel();
            LogMessagerUtil.WriteCoreprocessLog(communicate.getType() + " " + communicate.getAction());
            String type = communicate.getType();
            // Types are compared exactly and case-sensitively. "Audio" or any unknown type gets no
            // reply at all, so the client is left waiting.
            if ("audio".equals(type)) {
                AudioCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("image".equals(type)) {
                ImageCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("video".equals(type)) {
                VideoCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("document".equals(type)) {
                FileDoucmentCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("ringtone".equals(type)) {
                RingtoneCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("sms".equals(type)) {
                SMSCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("line".equals(type)) {
                LineCommunicate.communicateHandler(communicate, frame, channel);
            } else if ("apk".equals(type)) {
                ControlApkManager.communicateHandler(communicate, frame, channel);
            } else if ("permission".equals(type)) {
                // The channel is stored on the shared LowPermission instance before the check
                // runs; the payload is not read.
                LowPermission.getInstance().SetChannel(channel);
                LowPermission.getInstance().CheckCursorPermission();
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            // Only the cause is logged. The connection stays open and the failed request gets no
            // reply.
            LogMessagerUtil.WirteLog(TAG, String.valueOf(e.getCause()));
        }
    }
}
