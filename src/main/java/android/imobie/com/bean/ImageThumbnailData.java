/*
 * Holds one MediaStore image-thumbnail row and converts a cursor into a list of them.
 * cursorToImageThumbnail reads _id, DATA, IMAGE_ID, WIDTH and HEIGHT by name. Callers then reuse
 * the id field as described below.
 */
package android.imobie.com.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the MediaStore image thumbnails table. When a thumbnail is inserted, id carries the
 * image's _id, which ImageThumbnailDb stores as IMAGE_ID.
 */
public class ImageThumbnailData {
    private String id;
    private String url;
    private String imageId;
    private int width;
    private int height;

    /**
     * Returns an empty list for a null cursor. Otherwise it reads every remaining row and always
     * closes the cursor.
     */
    public static List<ImageThumbnailData> cursorToImageThumbnail(Cursor cursor) {
        List<ImageThumbnailData> list = new ArrayList<ImageThumbnailData>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ImageThumbnailData data = new ImageThumbnailData();
                // _id is read as a string, which keeps the id field the same type as the image _id
                // a caller may put there.
                data.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
                data.url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                // IMAGE_ID links the thumbnail to its source image row.
                data.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
                data.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.WIDTH));
                data.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.HEIGHT));
                list.add(data);
            }
        } finally {
            // Closed even on failure, so the cursor is unusable after this call.
            cursor.close();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
