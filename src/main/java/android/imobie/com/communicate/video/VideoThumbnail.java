/*
 * Takes one frame from a video file and sends it as a JPEG scaled down to fit 240 by 240.
 */
package android.imobie.com.communicate.video;

import android.graphics.Bitmap;
import android.imobie.com.util.BitmapUtil;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;
import android.media.MediaMetadataRetriever;

import org.jboss.netty.channel.Channel;

public class VideoThumbnail {
    private static final String TAG = VideoThumbnail.class.getName();
    private static final float MAX_SIZE = 240f;

    /** Sends a frame of the video as JPEG, "0003" when none can be had. */
    public void SendVideoThumbnail(Channel channel, String path) {
        byte[] bytes = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time argument the retriever picks the frame. It may return null, which
            // leaves bytes null.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null) {
                bytes = BitmapUtil.CompBitmapToBytes(frame, MAX_SIZE, MAX_SIZE);
            }
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
        } finally {
            // release has its own try so that a failure while freeing the retriever is only logged
            // and does not skip the reply below.
            try {
                retriever.release();
            } catch (Exception ex) {
                LogMessagerUtil.WirteLog(TAG, ex.toString());
            }
        }
        // Exactly one reply goes out per request: "0003" whether setDataSource threw, no frame
        // came back or compression failed.
        if (bytes == null) {
            ChannelWriterHelper.Writer(channel, "0003");
        } else {
            ChannelWriterHelper.Writer(channel, bytes);
        }
    }
}
