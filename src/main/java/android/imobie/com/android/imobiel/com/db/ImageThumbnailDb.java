/*
 * Reads, deletes and adds rows of the external MediaStore image thumbnails table through the
 * application's ContentResolver, and ImageThumbnailData.cursorToImageThumbnail converts query
 * results. Each call gets the resolver itself, and no state is kept between calls.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.imobie.com.bean.ImageThumbnailData;
import android.imobie.com.imobieservice.MainApplication;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.List;

public class ImageThumbnailDb implements IOperaDb<ImageThumbnailData> {

    @Override
    public List<ImageThumbnailData> queryAll() {
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.WIDTH,
                MediaStore.Images.Thumbnails.HEIGHT}, null, null, null);
        return ImageThumbnailData.cursorToImageThumbnail(cursor);
    }

    /**
     * Deletes by _id and returns true when at least one row was removed. It returns false when
     * none was, or on any exception, which is not logged.
     */
    @Override
    public boolean delete(String id) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            int i = cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "_id=?", new String[]{
                    id});
            if (i > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Links a thumbnail file path to an image through its id. A null Uri or an exception gives
     * false, and the exception is logged.
     */
    @Override
    public boolean insert(ImageThumbnailData bean) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            ContentValues imageValues = imageContentValuesPack(bean.getUrl(), bean.getId());
            Uri result = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageValues);
            if (result != null) {
                return true;
            }

        } catch (Exception e) {
            Log.v("Image thumbnails", e.toString());
        }
        return false;
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean CheckPermission() {
        return false;
    }

    private ContentValues imageContentValuesPack(String url, String imageId) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Thumbnails.DATA, url);
        v.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId);
        return v;
    }
}
