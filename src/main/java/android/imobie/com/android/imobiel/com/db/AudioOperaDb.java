/*
 * Exposes the external MediaStore audio table through IOperaDb. queryAll reads a fixed set of
 * columns and hands the cursor to AudioData.cursorToAudio. insert builds a row from an AudioData's
 * getters, delete removes a row by _id through CommHelper.deleteRow, and CheckPermission probes
 * read access with CommHelper.hasCursorWindow. Each call fetches the ContentResolver from
 * MainApplication's context, so nothing is kept between calls.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.imobie.com.bean.AudioData;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.provider.MediaStore;

import java.util.List;

/**
 * Reads and changes rows of the external MediaStore Audio table.
 */
public class AudioOperaDb implements IOperaDb<AudioData> {
    /**
     * Log tag used when insert catches an exception.
     */
    private static final String TAG = AudioOperaDb.class.getName();

    @Override
    public List<AudioData> queryAll() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        // The projection must contain every column that cursorToAudio reads with
        // getColumnIndexOrThrow. Dropping one makes that method throw IllegalArgumentException.
        // Exceptions from the query itself are not caught here and reach the caller.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION}, null, null, null);
        // cursorToAudio returns an empty list for a null cursor and closes the cursor it is given.
        return AudioData.cursorToAudio(cursor);
    }

    @Override
    public boolean delete(String id) {
        // deleteRow matches on "_id=?" and returns true only when at least one row was removed. A
        // provider exception is logged and gives false.
        return CommHelper.deleteRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean insert(AudioData audioData) {
        try {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.DATA, audioData.getUrl());
            v.put(MediaStore.Audio.Media.DISPLAY_NAME, audioData.getName());
            v.put(MediaStore.Audio.Media.TITLE, audioData.getTitle());
            v.put(MediaStore.Audio.Media.SIZE, audioData.getSize());
            v.put(MediaStore.Audio.Media.MIME_TYPE, audioData.getMimetype());
            v.put(MediaStore.Audio.Media.ARTIST, audioData.getSinger());
            v.put(MediaStore.Audio.Media.ALBUM, audioData.getAlbum());
            v.put(MediaStore.Audio.Media.DURATION, audioData.getTime());
            // Every row added here is marked as music with the value 1.
            v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            // A null Uri from the provider means no row was created. It is reported as false, the
            // same as a thrown exception.
            return cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v) != null;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean CheckPermission() {
        // hasCursorWindow counts a null cursor, or one whose window is non-null, as permitted. Any
        // exception, including the cast to CrossProcessCursorWrapper failing, gives false without
        // logging.
        return CommHelper.hasCursorWindow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }
}
