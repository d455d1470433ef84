/*
 * Lists ringtones from the internal MediaStore audio table in _id order, while delete, insert and
 * CheckPermission do no work and report false.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.imobie.com.bean.RingtoneData;
import android.imobie.com.imobieservice.MainApplication;
import android.provider.MediaStore;

import java.util.List;

public class RingtoneDb implements IOperaDb<RingtoneData> {
    /**
     * Selects rows whose IS_RINGTONE is not 0, so any nonzero flag counts, and ascending _id fixes
     * the order handed to RingtoneData.cursorToRingtone.
     */
    @Override
    public List<RingtoneData> queryAll()
    {
        ContentResolver cr= MainApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.MIME_TYPE,MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.AudioColumns.IS_RINGTONE+" != ?", new String[]{"0"},
                MediaStore.Audio.AudioColumns._ID +" asc");
        return  RingtoneData.cursorToRingtone(cursor);
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public boolean insert(RingtoneData bean) {
        return false;
    }

    @Override
    public boolean CheckPermission() {
        return false;
    }
}
