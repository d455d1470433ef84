/*
 * Holds one video's MediaStore columns. cursorToVideo turns each row of a query cursor into one
 * object and reads every column by its name, so the order of the query's projection does not
 * matter. It always closes the cursor it is given, so the caller must not use that cursor again.
 */
package android.imobie.com.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** A row of the MediaStore video table; delete marks a file found on storage but not in it. */
public class VideoData {
    private long id;
    private String name;
    private long size;
    private String url;
    private String mimetype;
    private long time;
    private boolean delete;

    /**
     * A null cursor gives an empty list and nothing to close. Otherwise the finally block closes
     * the cursor even when a column lookup throws, and that exception then reaches the caller.
     */
    public static List<VideoData> cursorToVideo(Cursor cursor) {
        List<VideoData> list = new ArrayList<VideoData>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                VideoData data = new VideoData();
                // getColumnIndexOrThrow throws IllegalArgumentException when the query left out
                // one of these columns, which ends the loop.
                data.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                data.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                data.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                data.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                data.mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                // time holds the DURATION column, which MediaStore gives in milliseconds.
                data.time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                list.add(data);
            }
        } finally {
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
