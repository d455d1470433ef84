/*
 * Looks up album art through the media content provider by album id and sends it back as one
 * reply, falling back to "0003" on any failure.
 */
package android.imobie.com.communicate.audio;

import android.content.ContentUris;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.AttatchmentUtil;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;

import java.io.InputStream;

import org.jboss.netty.channel.Channel;

public class AudioThumbnail {
    private static final String TAG = AudioThumbnail.class.getName();
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /** Sends the album art of the audio's album, "0003" when it has none. */
    public void SendAudioThumbnail(Channel channel, String audioId, String albumId) {
        try {
            // A non-numeric albumId throws NumberFormatException here, which the catch turns into
            // "0003"; audioId appears only in the log.
            Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, Long.parseLong(albumId));
            InputStream input = MainApplication.getContext().getContentResolver().openInputStream(uri);
            // ExportAttatchmentToPc closes the stream itself and answers "0003" when the art is
            // empty.
            AttatchmentUtil.ExportAttatchmentToPc(input, channel);
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, "No album art for audio " + audioId + ": " + ex);
            ChannelWriterHelper.Writer(channel, "0003");
        }
    }
}
