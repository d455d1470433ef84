package android.imobie.com.communicate.image;

import android.graphics.Bitmap;
import android.imobie.com.util.BitmapUtil;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.CompressImageUtil;
import android.imobie.com.util.FileUtil;

import org.jboss.netty.channel.Channel;

public class ImageThumbnail {
    private static final float MAX_SIZE = 240f;

    /**
     * Sends the file at path as it is when it is already the stored thumbnail, else the image
     * shrunk to a thumbnail; "0003" when it cannot be read.
     */
    public void SendImageThumbnail(Channel channel, String path, boolean isStoredThumbnail) {
        if (isStoredThumbnail) {
            FileUtil.SendFileBytes(channel, path);
            return;
        }
        Bitmap bitmap = new CompressImageUtil().getimage(path);
        byte[] bytes = bitmap == null ? null : BitmapUtil.CompBitmapToBytes(bitmap, MAX_SIZE, MAX_SIZE);
        if (bytes == null) {
            ChannelWriterHelper.Writer(channel, "0003");
        } else {
            ChannelWriterHelper.Writer(channel, bytes);
        }
    }
}
