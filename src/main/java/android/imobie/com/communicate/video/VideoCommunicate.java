/*
 * Dispatches video requests arriving over a Netty channel to one of six handlers chosen by the
 * request's action, and each handler replies on the same channel with a status string, JSON or
 * file data. Import writes the uploaded bytes under the save directory's video folder. A later
 * sync call records that file in the video database, getting the stored path from
 * UniqueFileManager by the same uniqueId. Query merges database rows with video files found on
 * disk, while export, thumbnail and delete act on a path or id taken from the request parameters.
 */
package android.imobie.com.communicate.video;

import android.imobie.com.android.imobiel.com.db.FileDoucmentOperaDb;
import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.android.imobiel.com.db.VideoOperaDb;
import android.imobie.com.bean.FileData;
import android.imobie.com.bean.VideoData;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.DeleteHelper;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.communicate.File.UniqueFileManager;
import android.imobie.com.setting.SettingStorageManager;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.FileUtil;
import android.imobie.com.util.LogMessagerUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

/**
 * 功能：视频数据
 */
public class VideoCommunicate {

    private static final String TAG = VideoCommunicate.class.getName();

    /**
     * The action must name an EnumOperate constant exactly, or valueOf throws
     * IllegalArgumentException before anything is written back; a constant with no case below
     * sends no reply.
     */
    public static void communicateHandler(Communicate communicate, ChannelBuffer channelBuffer, Channel channel) {
        EnumOperate operate = EnumOperate.valueOf(communicate.getAction());
        LogMessagerUtil.WirteLog(TAG, operate.toString());
        switch (operate) {
            //导入
            case IMPORT:
                importVideo(communicate, channelBuffer, channel);
                break;
            //同步
            case SYNC:
                syncVideo(communicate, channel);
                break;
            //导出
            case EXPORT:
                exportVideo(communicate, channel);
                break;
            //查询
            case QUERY:
                queryVideo(channel);
                break;
            //缩略图
            case THUMBNAIL:
                exportThumbnail(communicate, channel);
                break;
            case DELETE:
                deleteVideo(communicate, channel);
                break;
        }
    }

    private static void importVideo(Communicate communicate, ChannelBuffer channelBuffer, Channel channel) {

        //获取储存路径与文件名称
        Map<String, String> params = communicate.getParams();
        // The trailing slash matters because savePath is built by plain string concatenation with
        // fileName.
        final String saveDir = SettingStorageManager.getSaveDir() + "/video/";


        File file = new File(saveDir);
        if (!file.exists()) file.mkdirs();


        String savePath = saveDir + params.get("fileName");
        String uniqueId = params.get("uniqueId");
        // fileName comes from the request, so a name such as "../x.mp4" canonicalises outside the
        // video folder; such names get "0001" and no bytes are written.
        if (!isInsideDir(file, savePath)) {
            ChannelWriterHelper.Writer(channel, "0001");
            return;
        }
        FileUtil.WriteFileToDevice(channelBuffer, uniqueId, savePath, channel);

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, and the separator appended to base
     * stops a sibling such as ".../videos/a" from matching ".../video/". Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }


    private static void syncVideo(Communicate communicate, Channel channel) {


        Map<String, String> params = communicate.getParams();
        //获取视频类的各个信息
        String videoName = params.get("videoName");
        String videoSize = params.get("videoSize");
        String videoDuration = params.get("videoDuration");
        // This is the path import would have chosen for this fileName, and it is handed to
        // UniqueFileManager with uniqueId to get the path actually stored.
        String tryVideoUrl = SettingStorageManager.getSaveDir() + "/video/" + params.get("fileName");
        String uniqueId = params.get("uniqueId");
        String videoUrl = UniqueFileManager.getInstance().getUniqueFilePath(uniqueId,tryVideoUrl);

        // This is called only after getUniqueFilePath, because the lookup uses the same uniqueId.
        UniqueFileManager.getInstance().remove(uniqueId);

        //将获取的信息存放于VideoData类中
        VideoData video = new VideoData();

        video.setName(videoName);

        // A missing or non-numeric videoSize is stored as 0 instead of failing the sync, because
        // Long.parseLong also throws on null; duration below is handled the same way.
        try {
            long size = Long.parseLong(videoSize);
            video.setSize(size);
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            video.setSize(0L);
        }

        try {
            long duration = Long.parseLong(videoDuration);
            video.setTime(duration);
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            video.setTime(0L);
        }

        video.setUrl(videoUrl);

        //存入数据库
        IOperaDb<VideoData> operaDb = new VideoOperaDb();

        // The reply is "0000" when insert reports success and "0001" otherwise.
        if (operaDb.insert(video))
            ChannelWriterHelper.Writer(channel, "0000");
        else
            ChannelWriterHelper.Writer(channel, "0001");

    }


    private static void exportVideo(Communicate communicate, Channel channel) {
        //获取视频的路径
        String sourcePath = communicate.getParams().get("sourcePath");
        FileUtil.WriteFileToPc(sourcePath, channel);
    }


    /**
     * No request parameters are read. The reply is the JSON array of all videos, or "0003" when
     * there are none, and an IOException from getBytes ends the method with nothing written.
     */
    public static void queryVideo(Channel channel) {
        //从数据库中获取值
        try {
            IOperaDb<VideoData> operaDb = new VideoOperaDb();
            List<VideoData> videos = operaDb.queryAll();

            //扫描视频目录，补充数据库中没有的文件
            FileDoucmentOperaDb fileDocumentOperaDb = new FileDoucmentOperaDb();

            final String videoDir = SettingStorageManager.getExternalStorageDir() + "/video/";

            List<FileData> fileDatas = fileDocumentOperaDb.scanDoucmentFile(videoDir);
            if (fileDatas != null && fileDatas.size() > 0) {
                for (FileData fileData : fileDatas) {
                    String mediaName = fileData.getFileName();
                    //获取文件的后缀名
                    String fileExt = mediaName.substring(mediaName.lastIndexOf(".") + 1).toLowerCase();
                    if (fileExt.equals("mp4") || fileExt.equals("flv") || fileExt.equals("3gp")) {
                        boolean isExist = false;
                        // Every database row is scanned for each file, and a file counts as known
                        // only if its path equals a stored url exactly.
                        for (VideoData m : videos) {
                            if (fileData.getFilePath().equals(m.getUrl())) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            VideoData video = new VideoData();
                            // Files found only on disk are added with the delete flag set and no
                            // time, so the client sees them alongside the database rows.
                            video.setDelete(true);
                            video.setName(mediaName);
                            video.setUrl(fileData.getFilePath());
                            video.setSize(fileData.getFileSize());
                            videos.add(video);
                        }
                    }
                }
            }


            //反馈给客户端
            Gson gson = new Gson();
            byte[] data;
            if (videos == null || videos.size() < 1) {
                data = "0003".getBytes("utf-8");
            } else {
                String result = gson.toJson(videos);
                data = result.getBytes("utf-8");
            }

            ChannelWriterHelper.Writer(channel, data);

        } catch (IOException e) {
        }


    }

    private static void exportThumbnail(Communicate communicate, Channel channel) {
        //获取缩略图
        VideoThumbnail thumbnail = new VideoThumbnail();
        Map<String, String> params = communicate.getParams();
        String videoPath = params.get("videoPath");
        thumbnail.SendVideoThumbnail(channel, videoPath);

    }


    /**
     * videoUrl and videoId are handed to DeleteHelper with a VideoOperaDb, and whatever status
     * string it returns is written back unchanged.
     */
    private static void deleteVideo(Communicate communicate, Channel channel) {

        Map<String, String> params = communicate.getParams();

        String videoId = params.get("videoId");
        String videoUrl = params.get("videoUrl");

        DeleteHelper deleteHelper = new DeleteHelper();
        String deleteResultStr = deleteHelper.deleteFileAndDbRecord(new VideoOperaDb(), videoUrl, videoId);

        ChannelWriterHelper.Writer(channel, deleteResultStr);
    }
}
