/*
 * Answers ringtone requests on the channel. EXPORT streams the file named by sourcePath to the PC.
 * QUERY reads every record from RingtoneDb and replies with them as a UTF-8 JSON array, or with
 * "0003" when the list is null or empty. Actions other than these two are logged and get no reply.
 */
package android.imobie.com.communicate.Ringtone;

import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.android.imobiel.com.db.RingtoneDb;
import android.imobie.com.bean.RingtoneData;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.FileUtil;
import android.imobie.com.util.LogMessagerUtil;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

public class RingtoneCommunicate {
    private static final String TAG = RingtoneCommunicate.class.getName();

    public static void communicateHandler(Communicate communicate, ChannelBuffer buffer, Channel channel) {
        EnumOperate operate = EnumOperate.valueOf(communicate.getAction());
        LogMessagerUtil.WirteLog(TAG, operate.toString());
        switch (operate) {
            case EXPORT:
                exportRingtone(communicate, channel);
                break;

            case QUERY:
                queryRingtone(channel);
                break;
        }
    }

    private static void exportRingtone(Communicate communicate, Channel channel) {
        String sourcePath = communicate.getParams().get("sourcePath");
        FileUtil.WriteFileToPc(sourcePath, channel);
    }

    /**
     * Public, so it can be called outside the dispatcher. An IOException raised here ends the call
     * with nothing written to the channel.
     */
    public static void queryRingtone(Channel channel){
        try {
            IOperaDb<RingtoneData> opDb = new RingtoneDb();
            List<RingtoneData> dataList = opDb.queryAll();
            Gson gson = new Gson();
            byte[] buf = null;

            // A list that is null or empty is answered with the status "0003" rather than an empty
            // JSON array.
            if (dataList != null && dataList.size() >= 1) {
                buf = gson.toJson(dataList).getBytes("utf-8");
            } else {
                buf = "0003".getBytes("utf-8");
            }
            ChannelWriterHelper.Writer(channel, buf);

        } catch (IOException ex) {
        }
    }

}
