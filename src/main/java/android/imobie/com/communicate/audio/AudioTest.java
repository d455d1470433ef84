/*
 * Static helpers that exercise the audio database and the media scanner with fixed values. They
 * return status strings instead of writing to a channel. QueryAudio returns null if the query
 * throws. The sync and delete helpers return "0000", "0001" or "0002", or the exception message,
 * as each method defines.
 */
package android.imobie.com.communicate.audio;

import android.imobie.com.android.imobiel.com.db.AudioOperaDb;
import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.bean.AudioData;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.setting.SettingStorageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class AudioTest {
    public static List<AudioData> QueryAudio() {
        List<AudioData> audios = null;
        try {
            IOperaDb<AudioData> opDb = new AudioOperaDb();
            audios = opDb.queryAll();
        } catch (Exception ex) {
        }

        return audios;
    }

    /**
     * Returns "0000" whatever delete reports; only an exception changes the result, to its
     * message.
     */
    public static String deleteAudio(String audioID) {
        String result = "0000";
        try {
            IOperaDb<AudioData> opDb = new AudioOperaDb();
            opDb.delete(audioID);
        } catch (Exception ex) {
            result = ex.getMessage();
        }
        return result;
    }

    /**
     * A null mime type array lets the scanner infer the type from the file extension. The
     * completion callback does nothing.
     */
    public static void scanAudio() {
        String name = SettingStorageManager.getSaveDir() + "/audio/" + "Yes I Do.mp3";

        MediaScannerConnection.scanFile(
                MainApplication.getContext(),
                new String[]{name},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Follows AudioCommunicate.syncAudio with hard-coded metadata, but also sets a mime type, has
     * no path containment check and falls back to size 0 instead of the file length.
     */
    public static String syncAudio() {
        String result = "0000";
        String audioName = "Yes I Do";
        String audioSize = "3655080";
        String audioTitle = "Yes I Do";
        String audioArtists = "Sample Artist";
        String audioAlbum = "Sample Artist";
        String audioDuration = "228440";
        String audioPath = SettingStorageManager.getSaveDir() + "/audio/" + "Yes I Do.mp3";
        File audioFile = new File(audioPath);
        // Returns "0002" at once when the fixed mp3 is not in the save directory's audio folder.
        if (!audioFile.exists()) {
            result = "0002";
            return result;
        }
        AudioData audioData = new AudioData();
        audioData.setMimetype("audio/mpeg");
        audioData.setName(audioName);

        long fileSize = 0;
        try {
            fileSize = Long.parseLong(audioSize);
        } catch (Exception ex) {
            fileSize = 0;
        }

        audioData.setSize(fileSize);
        audioData.setTitle(audioTitle);
        audioData.setSinger(audioArtists);
        audioData.setAlbum(audioAlbum);

        try {
            long audioTime = Long.parseLong(audioDuration);
            audioData.setTime(audioTime);
        } catch (Exception ex) {
            audioData.setTime(0);
        }

        audioData.setUrl(audioPath);
        try {
            IOperaDb<AudioData> opDb = new AudioOperaDb();
            boolean rel = opDb.insert(audioData);
            // "0001" marks an insert that returned false; an exception replaces the result with
            // its message.
            if (!rel) {
                result = "0001";
            }
        } catch (Exception ex) {
            result = ex.getMessage();
        }
        return result;
    }
}
