/*
 * Asks Android's media scanner to index one file and, once scanning completes, builds a JPEG
 * thumbnail when the kind is "image". The thumbnail goes under DCIM/.thumbnails on external
 * storage with a name flattened from the image path. An image row holding the url is inserted, and
 * a thumbnail row keyed by CommHelper's foreign key for that url is added only if that insert
 * succeeds. Everything after the scan runs in the scanner callback, after updateGallery has
 * returned.
 */
package android.imobie.com.communicate.image;

import android.graphics.Bitmap;
import android.imobie.com.android.imobiel.com.db.CommHelper;
import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.android.imobiel.com.db.ImageOperaDb;
import android.imobie.com.android.imobiel.com.db.ImageThumbnailDb;
import android.imobie.com.bean.ImageData;
import android.imobie.com.bean.ImageThumbnailData;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.CompressImageUtil;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SyncImage {

	/**
	 * 连接扫描文件（同步文件至媒体库）
	 * @param path
	 * @param kind
	 */
	public void updateGallery(String path,final String kind) {
		// The mime type is null, so the scanner infers it from the file; kind only decides whether
		// a thumbnail is built.
		MediaScannerConnection.scanFile(MainApplication.getContext(),
				new String[] {path}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {

						//如果是图片，同时建立缩略图
						if (kind.toLowerCase().equals("image")) {
								buildThumbnail(path);
						}
					}
				});
	}

	/**
	 * 获得缩略图保存路径
	 * @param url
	 * @return
	 */
	private String getThumbnailPath(String url) {
		String folderName = Environment.getExternalStorageDirectory().getPath()
				+ "/DCIM/.thumbnails/";
		File imageDirectoryFile = new File(folderName);
		if (!imageDirectoryFile.exists()) {
			if (!imageDirectoryFile.mkdirs()) {
				// A null path makes buildThumbnail stop without writing anything.
				return null;
			}
		}

		int dot = url.lastIndexOf(".");
		// The extension is cut only when the last dot follows the last slash, so dots in folder
		// names stay. Slashes are then removed, e.g. "/sdcard/DCIM/x.png" becomes
		// "sdcardDCIMx.jpg"; two files differing only by extension share one thumbnail name.
		String pathWithoutExtension = dot > url.lastIndexOf("/") ? url.substring(0, dot) : url;

		return folderName + pathWithoutExtension.replace("/", "") + ".jpg";
	}

	/**
	 * 创建缩略图并将路径记录至数据库
	 * @param url
	 */
	private void buildThumbnail(String url) {
		CompressImageUtil compressImageUtil = new CompressImageUtil();
		Bitmap bitmap = compressImageUtil.getimage(url);

		// create a file to write bitmap data
		String thumbnailPath = getThumbnailPath(url);
		// Either an undecodable image or a missing thumbnail folder ends the build with no file
		// and no database rows.
		if (bitmap == null || thumbnailPath == null) {
			return;
		}
		File f = new File(thumbnailPath);
		try {
			// A failure here is ignored; FileOutputStream below creates or truncates the file
			// itself.
			f.createNewFile();
		} catch (IOException e) {
		}

		// Write bitmap to the file as JPEG
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Quality 100 JPEG; the thumbnail's dimensions come from the bitmap CompressImageUtil
		// returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 插入数据库
		IOperaDb<ImageData> opDb = new ImageOperaDb();
		ImageData imageData = new ImageData();
		imageData.setUrl(url);
		boolean flag = opDb.insert(imageData);

		if (flag) {
			ImageThumbnailData imageThumbnailData = new ImageThumbnailData();
			imageThumbnailData.setUrl(thumbnailPath);

			CommHelper commHelper = new CommHelper();
			// The foreign key is derived from the url after the image row exists, which is why
			// this step waits for a successful insert.
			imageThumbnailData.setId(commHelper.getForeigKey(url));

			IOperaDb<ImageThumbnailData> opThumbnailDb = new ImageThumbnailDb();
			opThumbnailDb.insert(imageThumbnailData);
		}

	}
}
