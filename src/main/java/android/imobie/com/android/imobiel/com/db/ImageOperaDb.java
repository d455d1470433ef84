/*
 * Reads, deletes and adds rows of the external MediaStore images table through the application's
 * ContentResolver. queryAll hands its cursor to ImageData.cursorToImage for conversion. insert
 * adds a row only after CommHelper finds no existing key for the path, and CheckPermission probes
 * read access by running a full query.
 */
package android.imobie.com.android.imobiel.com.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWindow;
import android.imobie.com.bean.ImageData;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

public class ImageOperaDb implements IOperaDb<ImageData> {
    private static final String TAG = ImageOperaDb.class.getName();

    /**
     * The projection limits the columns to those listed, and ImageData.cursorToImage turns the
     * cursor into beans.
     */
    @Override
    public List<ImageData> queryAll() {
        //查询外部存储中的图片
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.MIME_TYPE,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaStore.Images.ImageColumns.DATE_ADDED,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED
                }
                , null, null, null);
        return ImageData.cursorToImage(cursor);
    }

    /**
     * Removes the row whose _id equals id and returns true only when at least one row was removed;
     * any exception is logged and reported as false.
     */
    @Override
    public boolean delete(String id) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            int i = cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "_id=?", new String[]{
                    id});
            if (i > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG,e.toString());
            return false;
        }
    }

    /**
     * A row is added only when getForeigKey returns an empty string for the URL. The result is
     * true when the row existed or was added, false when the insert failed.
     */
    @Override
    public boolean insert(ImageData imageData) {
        CommHelper commHelper=new CommHelper();
        if(commHelper.getForeigKey(imageData.getUrl()).equals(""))
        {
            return insertImageTable(imageData.getUrl());
        }
        return true;
    }

    /**
     * Any exception, such as a denied query or a cursor that is not a CrossProcessCursorWrapper,
     * gives false. A returned cursor counts as permission only when its window is non-null, while
     * a null cursor is treated as permitted. The finally block closes the cursor on every path.
     */
    @Override
    public boolean CheckPermission() {
        Cursor cursor=null;
        boolean hasPermission=false;
        try
        {
            Context context = MainApplication.getContext();
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                CrossProcessCursorWrapper ac = (CrossProcessCursorWrapper) cursor;
                CursorWindow cw = ac.getWindow();
                if(cw!=null)
                    hasPermission =true;
            }
            else
            {
                hasPermission=true;
            }

        }catch ( Exception ex)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return hasPermission;
    }

    /**
     * Returns true only when the provider returns a row Uri; failures are logged and give false.
     */
    private boolean insertImageTable(String url) {
        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            ContentValues imageValues = imageContentValuesPack(url);
            Uri result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
            if (result != null) {
                return true;
            }

        } catch (Exception e) {
            LogMessagerUtil.WirteLog(TAG,e.toString());
        }
        return false;
    }

    /**
     * The new row holds only the path in _data and the size as text.
     */
    private ContentValues imageContentValuesPack(String url) {
        ContentValues v = new ContentValues();
        v.put("_data", url);
        v.put(MediaStore.Images.Media.SIZE, String.valueOf(getFileSize(url)));
        return v;
    }

    /**
     * File.length gives 0 for a missing file, so such a path is stored with size 0.
     */
    private long getFileSize(String url) {
        File picture = new File(url);
        return picture.length();
    }
}
