/*
 * Holds one ringtone row read from the MediaStore audio columns and converts a cursor into a list
 * of them. The class has no accessors, so cursorToRingtone is the only way these fields are filled
 * here.
 */
package android.imobie.com.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** A ringtone row of the internal MediaStore audio table. */
public class RingtoneData {
    private long id;
    private String url;
    private String mimetype;
    private long size;
    private String name;
    private long time;
    private String title;
    private String album;
    private String singer;

    /**
     * Returns an empty list for a null cursor. Otherwise it builds one RingtoneData per remaining
     * row in provider order and closes the cursor afterwards.
     */
    public static List<RingtoneData> cursorToRingtone(Cursor cursor) {
        List<RingtoneData> list = new ArrayList<RingtoneData>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                RingtoneData data = new RingtoneData();
                // Every column is found by name. A cursor missing any of these nine columns makes
                // getColumnIndexOrThrow throw IllegalArgumentException.
                data.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                data.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                data.mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                data.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                data.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                data.time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                data.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                data.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                data.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                list.add(data);
            }
        } finally {
            // Runs even when a read throws, so the cursor is always released here.
            cursor.close();
        }
        return list;
    }
}
