/*
 * Holds one MediaStore image row and converts a cursor into a list of them. cursorToImage fills
 * every field by column name. Callers adjust name, size, url and the delete mark through the
 * setters.
 */
package android.imobie.com.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** A row of the MediaStore images table; delete marks a file found on storage but not in it. */
public class ImageData {
    private long id;
    private String name;
    private long size;
    private String url;
    private String mimetype;
    private int width;
    private int height;
    private long dateAdded;
    private long dateModified;
    private boolean delete;

    /**
     * Builds one ImageData per remaining row and closes the cursor in all cases. It returns an
     * empty list for a null cursor.
     */
    public static List<ImageData> cursorToImage(Cursor cursor) {
        List<ImageData> list = new ArrayList<ImageData>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ImageData data = new ImageData();
                // Each column is found by name through getColumnIndexOrThrow. A projection missing
                // any of these nine columns throws IllegalArgumentException.
                data.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                data.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                data.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                data.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                data.mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));
                data.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                data.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT));
                // DATE_ADDED and DATE_MODIFIED are stored as the raw provider values, without
                // conversion.
                data.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                data.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                list.add(data);
            }
        } finally {
            // Closed even when a column lookup throws, so callers must not reuse the cursor.
            cursor.close();
        }
        return list;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
