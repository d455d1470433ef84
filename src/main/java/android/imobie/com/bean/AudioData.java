/*
 * Holds one audio row and turns a MediaStore cursor into a list of them. cursorToAudio fills each
 * field by column name. The getters supply the values that AudioOperaDb.insert writes back to the
 * provider.
 */
package android.imobie.com.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** A row of the MediaStore audio table; delete marks a file found on storage but not in it. */
public class AudioData {
    private long id;
    private String name;
    private String title;
    private long size;
    private String url;
    private String mimetype;
    private String singer;
    private String album;
    /**
     * Read from ALBUM_ID by cursorToAudio; no accessor exposes it.
     */
    private long albumId;
    /**
     * Holds the DURATION column as read from the provider.
     */
    private long time;
    private boolean delete;

    /**
     * Walks the cursor from its current position to the end, building one AudioData per row, and
     * always closes the cursor, even when a read throws. The cursor must carry every column named
     * below. For example, a projection without ALBUM_ID makes getColumnIndexOrThrow throw
     * IllegalArgumentException after the cursor is closed.
     */
    public static List<AudioData> cursorToAudio(Cursor cursor) {
        List<AudioData> list = new ArrayList<AudioData>();
        // A null cursor, which a provider can return, gives an empty list instead of an exception.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                AudioData data = new AudioData();
                // Columns are looked up by name on every row, so the projection's column order
                // does not matter.
                data.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                data.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                data.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                data.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                data.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                data.mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                data.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                data.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                data.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                data.time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Rows are added in cursor order, so the list keeps the provider's order.
                list.add(data);
            }
        } finally {
            // The cursor is closed here, so callers must not use it after this call.
            cursor.close();
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Set by callers to mark an entry found on storage; it is not read back in this class.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
