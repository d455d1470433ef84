/*
 * Exposes the external MediaStore video table through IOperaDb, following the same pattern as the
 * audio store. queryAll reads a fixed projection into VideoData.cursorToVideo. insert writes a row
 * from a VideoData, delete goes through CommHelper.deleteRow by _id, and CheckPermission uses
 * CommHelper.hasCursorWindow. Each method obtains the ContentResolver from MainApplication when
 * called.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.imobie.com.bean.VideoData;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.provider.MediaStore;

import java.util.List;

/**
 * Reads and changes rows of the external MediaStore Video table.
 */
public class VideoOperaDb implements IOperaDb<VideoData> {
    /**
     * Log tag used when insert catches an exception.
     */
    private static final String TAG = VideoOperaDb.class.getName();

    @Override
    public List<VideoData> queryAll() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        // Query exceptions are not caught and reach the caller. A null cursor is passed on for
        // cursorToVideo to handle.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION}, null, null, null);
        return VideoData.cursorToVideo(cursor);
    }

    @Override
    public boolean delete(String id) {
        // True only when at least one row with that _id was removed; exceptions are logged and
        // give false.
        return CommHelper.deleteRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean insert(VideoData videoData) {
        try {
            ContentValues v = new ContentValues();
            // Only DATA, DISPLAY_NAME, SIZE and DURATION are written; other columns are left to
            // the provider.
            v.put(MediaStore.Video.Media.DATA, videoData.getUrl());
            v.put(MediaStore.Video.Media.DISPLAY_NAME, videoData.getName());
            v.put(MediaStore.Video.Media.SIZE, videoData.getSize());
            v.put(MediaStore.Video.Media.DURATION, videoData.getTime());
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            // A null Uri means the provider created no row, which gives false.
            return cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v) != null;
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean CheckPermission() {
        // A null cursor or one with a non-null window counts as permitted; any exception gives
        // false.
        return CommHelper.hasCursorWindow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }
}
