/*
 * Handles audio requests from the PC. Import writes uploaded bytes into the "audio" folder under
 * the save directory, keyed by uniqueId. Sync then records the stored file in the audio database,
 * looking up its real path in UniqueFileManager under the same uniqueId, so for a given id sync
 * has to follow import. Query merges database records with mp3 files in the external-storage audio
 * folder that the database lacks. Paths built from request parameters are checked with isInsideDir
 * before a file is written or registered. Export, thumbnail and delete hand off to helper classes.
 */
package android.imobie.com.communicate.audio;

import android.imobie.com.android.imobiel.com.db.AudioOperaDb;
import android.imobie.com.android.imobiel.com.db.FileDoucmentOperaDb;
import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.bean.AudioData;
import android.imobie.com.bean.FileData;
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

public class AudioCommunicate {

    private static final String TAG = AudioCommunicate.class.getName();

    public static void communicateHandler(Communicate communicate, ChannelBuffer buffer, Channel channel) {
        EnumOperate operate = EnumOperate.valueOf(communicate.getAction());
        LogMessagerUtil.WirteLog(TAG, operate.toString());
        // There is no default case, so unlisted actions are only logged.
        switch (operate) {
            case IMPORT:
                //导入音频数据
                importAudio(communicate, buffer, channel);
                break;

            case SYNC:
                //同步音频到数据库中
                syncAudio(communicate, channel);
                break;

            case EXPORT:
                //导出音频到pc端
                exportAudio(communicate, channel);
                break;

            case QUERY:
                //查询所有的音频信息
                queryAudio(channel);
                break;

            case THUMBNAIL:
                exportThumbnail(communicate, channel);
                break;

            case DELETE:
                deleteAudio(communicate, channel);
                break;
        }
    }

    /**
     * 导入音频文件到设备中。
     *
     * @param communicate
     * @param buffer
     * @param channel
     */
    private static void importAudio(Communicate communicate, ChannelBuffer buffer, Channel channel) {
        Map<String, String> params = communicate.getParams();
        String targetPath = SettingStorageManager.getSaveDir() + "/audio/";
        File targetDir = new File(targetPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // fileName comes straight from the request. A name like "../x.mp3" resolves outside the
        // folder, fails the check below and is answered with "0002".
        String audioPath = targetPath + params.get("fileName");
        if (!isInsideDir(targetDir, audioPath)) {
            ChannelWriterHelper.Writer(channel, "0002");
            return;
        }

        String uniqueId = params.get("uniqueId");
        // uniqueId is handed to FileUtil along with the bytes; syncAudio later uses the same id to
        // find the path the file was saved under.
        FileUtil.WriteFileToDevice(buffer, uniqueId, audioPath, channel);
    }

    /**
     * 同步文件到android数据库中，只做文件的添加，不做结束时对文件的删除。
     *
     * @param communicate
     * @param channel
     */
    private static void syncAudio(Communicate communicate, Channel channel) {
        Map<String, String> params = communicate.getParams();
        String audioName = params.get("audioName");
        LogMessagerUtil.WirteLog(TAG, "Sync Audio Name:" + audioName);

        String audioSize = params.get("audioSize");
        LogMessagerUtil.WirteLog(TAG, "Sync Audio Size:" + audioSize);

        String audioTitle = params.get("audioTitle");
        LogMessagerUtil.WirteLog(TAG, "Sync Audio Title:" + audioTitle);

        String audioArtists = params.get("audioArtists");
        LogMessagerUtil.WirteLog(TAG, "Sync Audio Aritists:" + audioArtists);

        String audioAlbum = params.get("audioAlbum");
        LogMessagerUtil.WirteLog(TAG, "Sync Audio Album:" + audioAlbum);

        String audioDuration = params.get("audioDuration");
        LogMessagerUtil.WirteLog(TAG, "Sync Audio Duration:" + audioDuration);

        // This path is built the same way importAudio builds it, then replaced by what
        // UniqueFileManager holds for uniqueId.
        String audioPath = SettingStorageManager.getSaveDir() + "/audio/" + params.get("fileName");

        String uniqueId = params.get("uniqueId");
        audioPath = UniqueFileManager.getInstance().getUniqueFilePath(uniqueId, audioPath);
        // The entry is dropped right after the lookup, so the lookup must come first.
        UniqueFileManager.getInstance().remove(uniqueId);

        LogMessagerUtil.WirteLog(TAG, "Sync Audio Save Path:" + audioPath);

        File audioFile = new File(audioPath);
        // Replies "0004" when the resolved path leaves the audio folder or the file is not there.
        if (!isInsideDir(new File(SettingStorageManager.getSaveDir() + "/audio/"), audioPath) || !audioFile.exists()) {
            ChannelWriterHelper.Writer(channel, "0004");
            return;
        }

        AudioData audioData = new AudioData();
        audioData.setName(audioName);

        // If audioSize is missing or not numeric, parseLong throws and the real file length is
        // used. For example, "abc" falls back to audioFile.length().
        long fileSize = 0;
        try {
            fileSize = Long.parseLong(audioSize);
        } catch (Exception ex) {
            fileSize = audioFile.length();
        }

        audioData.setSize(fileSize);
        audioData.setTitle(audioTitle);
        audioData.setSinger(audioArtists);
        audioData.setAlbum(audioAlbum);

        // If audioDuration is missing or malformed, the duration is stored as 0.
        try {
            long audioTime = Long.parseLong(audioDuration);
            audioData.setTime(audioTime);
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            audioData.setTime(0);
        }

        audioData.setUrl(audioPath);
        // A true insert replies "0000" and a false one replies "0002". An exception is only
        // logged, so the PC gets no reply.
        try {
            IOperaDb<AudioData> opDb = new AudioOperaDb();
            boolean result = opDb.insert(audioData);
            if (result) {
                ChannelWriterHelper.Writer(channel, "0000");
            } else {
                ChannelWriterHelper.Writer(channel, "0002");
            }
        } catch (Exception ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
     * sibling such as "/save/audio2/x" from passing for "/save/audio". For example,
     * "/save/audio/../a.mp3" becomes "/save/a.mp3", which fails. A path equal to the folder itself
     * also fails, because its canonical form has no trailing separator. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, String path) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(dirPath);
        } catch (IOException ex) {
            LogMessagerUtil.WirteLog(TAG, ex.toString());
            return false;
        }
    }

    private static void exportAudio(Communicate communicate, Channel channel) {
        String sourcePath = communicate.getParams().get("sourcePath");
        FileUtil.WriteFileToPc(sourcePath, channel);
    }

    /**
     * 查询所有音频信息
     *
     * @param channel
     */
    private static void queryAudio(Channel channel) {
        try {
            IOperaDb<AudioData> opDb = new AudioOperaDb();
            List<AudioData> audios = opDb.queryAll();

            FileDoucmentOperaDb fileOpDb = new FileDoucmentOperaDb();
            // The folder scanned here sits under the external storage directory, not under the
            // save directory that import writes to.
            String audioFolder = SettingStorageManager.getExternalStorageDir() + "/audio/";
            List<FileData> fileDatas = fileOpDb.scanDoucmentFile(audioFolder);
            if (fileDatas != null) {
                for (FileData fileData : fileDatas) {
                    String fileName = fileData.getFileName();
                    // With no dot, lastIndexOf gives -1 and the whole name becomes the extension.
                    // The lowercase makes the test case-insensitive, so "Song.MP3" matches.
                    String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                    if (fileExt.equals("mp3")) {
                        boolean isExist = false;
                        // Linear search by path: a file is treated as known only if its path
                        // equals a record's url exactly.
                        for (AudioData t : audios) {
                            if (fileData.getFilePath().equals(t.getUrl())) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            AudioData data = new AudioData();
                            // Files found on disk but absent from the database are flagged this
                            // way. Their title is the name without its extension, so "Yes.mp3"
                            // gives "Yes".
                            data.setDelete(true);
                            String audioTitle = fileName.substring(0, fileName.lastIndexOf("."));
                            data.setTitle(audioTitle);
                            data.setName(fileName);
                            data.setUrl(fileData.getFilePath());
                            data.setSize(fileData.getFileSize());

                            audios.add(data);
                        }
                    }
                }
            }

            Gson gson = new Gson();
            byte[] buf = null;
            // An empty merged list is answered with the status "0003".
            if (audios != null && audios.size() >= 1) {
                buf = gson.toJson(audios).getBytes("utf-8");
            } else {
                buf = "0003".getBytes("utf-8");
            }
            ChannelWriterHelper.Writer(channel, buf);

        } catch (IOException ex) {

        }
    }

    private static void exportThumbnail(Communicate communicate, Channel channel) {
        AudioThumbnail thumbnail = new AudioThumbnail();
        Map<String, String> params = communicate.getParams();
        String audioId = params.get("audioId");
        String audioAlbumId = params.get("audioAlbumId");
        thumbnail.SendAudioThumbnail(channel, audioId, audioAlbumId);
    }
    /**
     * Replies with whatever status string deleteFileAndDbRecord returns for the url and id.
     */
    private static void deleteAudio(Communicate communicate,Channel channel)
    {
        Map<String,String> params=communicate.getParams();
        String audioId=params.get("audioId");
        String audioUrl=params.get("audioUrl");
        DeleteHelper deleteHelper=new DeleteHelper();
        String deleteResultStr=deleteHelper.deleteFileAndDbRecord(new AudioOperaDb(),audioUrl,audioId);
        ChannelWriterHelper.Writer(channel,deleteResultStr);
    }
}
