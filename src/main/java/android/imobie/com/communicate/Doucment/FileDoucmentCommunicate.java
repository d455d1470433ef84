/*
 * Dispatches document requests from the channel: QUERY lists files and EXPORT streams one file at
 * sourcePath to the PC through FileUtil. The query picks a search root from the "Kind" parameter.
 * WhatsApp joins Path to the external storage root and answers "0003" if that folder is missing.
 * Files hands over to queryAll on a FileDoucmentOperaDb bound to the channel. Any other kind uses
 * Path directly and falls back to the storage root. The chosen root goes to scanSdcardFolderFile,
 * and any exception is answered with "0003".
 */
package android.imobie.com.communicate.Doucment;

import android.imobie.com.android.imobiel.com.db.FileDoucmentOperaDb;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.FileUtil;
import android.imobie.com.util.LogMessagerUtil;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

public class FileDoucmentCommunicate {
    private static final String TAG=FileDoucmentCommunicate.class.getName();

    public static void communicateHandler(Communicate communicate,ChannelBuffer buffer,Channel channel)
    {
        // valueOf throws IllegalArgumentException for an action name with no enum constant.
        // Constants other than QUERY and EXPORT fall through the switch without a reply.
        EnumOperate operate= EnumOperate.valueOf(communicate.getAction());
        LogMessagerUtil.WirteLog(TAG,operate.toString());
        switch (operate)
        {
            case QUERY:
                QueryDoucmentFile(communicate,channel);
                break;

            case EXPORT:
                exportDoucmentFile(communicate,channel);
                break;
        }
    }

    private static void QueryDoucmentFile(Communicate communicate,Channel channel)
    {
        try{
            Map<String,String> params=communicate.getParams();
            String searchPath = "";
            String kindResult="";
            // Without a Kind parameter, kindResult stays "" and the request takes the common
            // branch below.
            if (params.containsKey("Kind")){
                 kindResult=params.get("Kind");
            }
            LogMessagerUtil.WirteLog(TAG,"Document Kind Result:"+kindResult);
            if (kindResult.equals("WhatsApp")) {
                // No separator is added, so Path must begin with one. For example, root
                // "/storage/emulated/0" and Path "/WhatsApp/Media" give
                // "/storage/emulated/0/WhatsApp/Media".
                searchPath = Environment.getExternalStorageDirectory().getPath() + params.get("Path");
                LogMessagerUtil.WirteLog("WhatsApp:",searchPath);
                File searchFile=new File(searchPath);
                if (searchFile==null || !searchFile.exists()){
                    byte[] buf = "0003".getBytes("utf-8");
                    ChannelWriterHelper.Writer(channel, buf);
                    return;
                }
            }
            else if (kindResult.equals("Files")) {
                FileDoucmentOperaDb fileOpDb=new FileDoucmentOperaDb(channel);
                fileOpDb.queryAll();
                return;
            }
            else {
                // A missing Path gives null, new File(null) throws NullPointerException, and the
                // catch answers "0003".
                searchPath = params.get("Path");
                File searchFile=new File(searchPath);
                if (searchFile==null || !searchFile.exists())
                {
                    // A Path that does not exist is replaced by the whole external storage root.
                    searchPath = Environment.getExternalStorageDirectory().getPath();
                }
                LogMessagerUtil.WirteLog("Common:",searchPath);

            }
            // Only the WhatsApp and common branches reach this scan; the Files branch has already
            // returned.
            FileDoucmentOperaDb fileDoucment=new FileDoucmentOperaDb(channel);
            fileDoucment.scanSdcardFolderFile(searchPath);

        }catch (Exception ex){
            LogMessagerUtil.WirteLog(TAG, "Query document exception:"+ex.getMessage());
            ChannelWriterHelper.Writer(channel, "0003");
        }

    }

    private static void exportDoucmentFile(Communicate communicate,Channel channel)
    {
        String sourcePath= communicate.getParams().get("sourcePath");
        FileUtil.WriteFileToPc(sourcePath,channel);
    }
}
