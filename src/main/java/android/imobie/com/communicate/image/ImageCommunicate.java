/*
 * Dispatches one image request from the PC to a handler chosen by the message's action, reading
 * string parameters from the Communicate map and replying on the same Netty channel. Import writes
 * the incoming buffer to a file under the default Image folder or a caller-given dir. Sync then
 * resolves the final path for the same uniqueId through UniqueFileManager, drops that id and
 * queues a media scan, so it belongs after an import. Query returns database rows as JSON, with
 * DCIM files not yet in the database appended; the export actions stream files or bytes, and
 * delete removes image and thumbnail files with their records.
 */
package android.imobie.com.communicate.image;

import android.imobie.com.android.imobiel.com.db.FileDoucmentOperaDb;
import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.android.imobiel.com.db.ImageOperaDb;
import android.imobie.com.android.imobiel.com.db.ImageThumbnailDb;
import android.imobie.com.bean.FileData;
import android.imobie.com.bean.ImageData;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.DeleteHelper;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.communicate.File.UniqueFileManager;
import android.imobie.com.setting.SettingStorageManager;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.FileUtil;
import android.imobie.com.util.LogMessagerUtil;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

/**
 * 
 * 图片通讯操作
 *
 */
public class ImageCommunicate {

	private static final String TAG = ImageCommunicate.class.getName();

	public static void communicateHandler(Communicate communicate,
			ChannelBuffer buffer, Channel channel) {

		// Enum.valueOf throws IllegalArgumentException for an action string that names no
		// EnumOperate constant, so such a request never reaches the switch; constants with no case
		// below get no reply.
		EnumOperate action = EnumOperate
				.valueOf(communicate.getAction());
		LogMessagerUtil.WirteLog(TAG,action.toString());
		
		switch (action) {
		case IMPORT:
			importImage(communicate, buffer, channel);
			break;
		case SYNC:
			
			syncImage(communicate,channel);
			break;
		case EXPORT:
			exportImage(communicate,channel);
			break;

		case QUERY:
			queryImage(communicate,channel);
			break;
		case THUMBNAIL:
			exportThumbnail(communicate,channel);
			break;
		case DELETE:
			deleteImage(communicate,channel);
			break;
		case ExportFileBytes:
			exportImageBytes(communicate,channel);
		default:
			break;
		}
	}

	/**
	 * 
	 * 导入图片
	 * @param communicate
	 * @param buffer
	 * @param channel
	 */
	private static void importImage(Communicate communicate,
			ChannelBuffer buffer, Channel channel){
		
		// A "dir" parameter replaces the default wholesale and fileName is appended by plain
		// concatenation, so dir must end with a separator, e.g. "/sdcard/x/" plus "a.jpg" gives
		// "/sdcard/x/a.jpg".
		String dir = SettingStorageManager.getSaveDir()+"/Image/";
		
		Map<String,String> parameters = communicate.getParams();
		if(parameters.containsKey("dir")){
			dir = parameters.get("dir");
		}
		
		File file = new File(dir);
		if(!file.exists()){
			// Creates missing parent folders so the write below can open the target path.
			file.mkdirs();
		}
		
		String imagePath = dir+parameters.get("fileName");
		
		// syncImage reads the same uniqueId parameter and passes it to UniqueFileManager, so the
		// PC sends the same id on both calls.
		String uniqueId = parameters.get("uniqueId");
		
		FileUtil.WriteFileToDevice(buffer,uniqueId,imagePath, channel);
	}
	
	/**
	 * 
	 * 同步图片至媒体库
	 * @param communicate
	 * @param channel
	 */
	private static void syncImage(Communicate communicate,Channel channel){
		
		Map<String,String> parameters = communicate.getParams();
		
		
 
		// Builds the path exactly as importImage does, so identical dir and fileName parameters
		// name the file that import wrote.
		String dir = SettingStorageManager.getSaveDir()+"/Image/";
		
		if(parameters.containsKey("dir")){
			dir = parameters.get("dir");
		}
		
		String imgPath = dir + parameters.get("fileName");

		String uniqueId = parameters.get("uniqueId");
		
		// The manager's answer replaces the path built above; the id is removed right after use,
		// so each id is resolved once here.
		imgPath= UniqueFileManager.getInstance().getUniqueFilePath(uniqueId, imgPath);
		
		UniqueFileManager.getInstance().remove(uniqueId);
		
		SyncImage syncImage = new SyncImage();
		// scanFile is asynchronous, so the reply below is written before the scan and the
		// thumbnail build finish, and it does not reflect their outcome.
		syncImage.updateGallery(imgPath,"image");
		
		ChannelWriterHelper.Writer(channel, "0000");
	}
	
	
	/**
	 * 
	 * 导出图片至pc
	 * @param communicate
	 * @param channel
	 */
	private static void exportImage(Communicate communicate,Channel channel){
		Map<String,String> parameters = communicate.getParams();
		
		// sourcePath is handed over as sent; FileUtil reads that file and writes it to the
		// channel.
		String filePath=parameters.get("sourcePath");
		
		FileUtil.WriteFileToPc(filePath, channel);
		
	}
	
	/**
	 * 
	 * 查询所有图片
	 * @param communicate
	 * @param channel
	 */
	private static void queryImage(Communicate communicate,Channel channel){
		
		
		
		Map<String,String> parameters = communicate.getParams();
		
		String tableName = parameters.get("tableName");
		List<?> imageList = null;
				
		try {
			// tableName must be present, as "images" or "thumbnails"; any other value leaves
			// imageList null and yields the empty-list reply below.
			if(tableName.equals("images")){
				IOperaDb opDb = new ImageOperaDb();
				imageList = opDb.queryAll();
				//扫描 DCIM 目录，补充未添加到数据库的图片
				List<ImageData> imageListAll=(List<ImageData>) imageList;
				
				FileDoucmentOperaDb fileOpDb= new FileDoucmentOperaDb();
				String path=SettingStorageManager.getExternalStorageDir()+"/DCIM/";
				List<FileData> fileDatas=fileOpDb.scanDoucmentFile(path);
				if(fileDatas!=null){
					for(FileData fileData:fileDatas){
						String fileName = fileData.getFileName();
						// The extension is the lowercased text after the last dot; a name without
						// a dot gives the whole lowercased name, e.g. "README" gives "readme".
						// Only "jpg" and "png" pass the test below.
						String ext = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
						//如果是图片
						if(ext.equals("jpg") ||ext.equals("png")){
							boolean isExist=false;
							// Matching is by exact path string against each database URL, so the
							// cost grows with scanned files times database rows.
							for(ImageData imData:imageListAll){
								if(fileData.getFilePath().equals(imData.getUrl())){
									isExist=true;
									break;
								}
							}
							if(!isExist){
								ImageData imageData = new ImageData();
								// Scanned entries get setDelete(true) and only name, url and size,
								// which sets them apart from database rows in the JSON.
								imageData.setDelete(true);
								imageData.setName(fileName);
								imageData.setUrl(fileData.getFilePath());
								imageData.setSize(fileData.getFileSize());
								imageListAll.add(imageData);
							}
							
						}
					}
				}
				
			}else if(tableName.equals("thumbnails")){
				IOperaDb opDb = new ImageThumbnailDb();
				imageList = opDb.queryAll();
			}
			
			Gson gson=new Gson();
			
			byte[] bytes = null;
			// A missing or empty list sends the literal "0003" instead of a JSON array.
			if(imageList == null || imageList.size()<1){
				LogMessagerUtil.WirteLog(TAG, "image list count < 1");
				bytes = "0003".getBytes("utf-8");
			}else{
				String json = gson.toJson(imageList);
				bytes = json.getBytes("utf-8");
			}
			
			ChannelWriterHelper.Writer(channel, bytes);
			
		} catch (IOException e) {
		}
		
		
	}
	
	/**
	 * 导出缩略图
	 * @param communicate
	 * @param channel
	 */
	private static void exportThumbnail(Communicate communicate,Channel channel){
		
		ImageThumbnail imageThumbnail = new ImageThumbnail();
		
		Map<String, String> parameters = communicate.getParams();
		
		// Becomes true only when the real image is missing and the stored thumbnail path is used;
		// it tells SendImageThumbnail which of the two files was picked.
		boolean isStoredThumbnail =false;
		// 优先传原图,否则传缩略图
		String thumbnailImagePath = parameters.get("realImagePath");
		LogMessagerUtil.WirteLog(TAG,"image real path:" + thumbnailImagePath);
		File file = new File(thumbnailImagePath);
		if (!file.exists()) {
			isStoredThumbnail=true;
			
			
			
			LogMessagerUtil.WirteLog(TAG,"image real not exists!");
			thumbnailImagePath = parameters.get("thumbnailImagePath");
			file = new File(thumbnailImagePath);
			// When neither the real image nor the thumbnail exists, "0003" is the whole reply;
			// errors while writing it are ignored.
			if (!file.exists()) {
				try {
					ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
				} catch (Exception ex) {}
				return;
			}
		}

		
		imageThumbnail.SendImageThumbnail(channel, thumbnailImagePath,isStoredThumbnail);
	}
	
	/**
	 * 导出图片
	 * @param communicate
	 * @param channel
	 */
	private static void exportImageBytes(Communicate communicate,Channel channel){
		
		Map<String, String> parameters = communicate.getParams();
		
		// 优先传原图,否则传缩略图
		String filePath = parameters.get("realImagePath");
		
		LogMessagerUtil.WirteLog(TAG,"image  path:" + filePath);
		
		File file = new File(filePath);
		// Uses the same real-image-then-thumbnail fallback as exportThumbnail, but sends the
		// chosen file's bytes through FileUtil.
		if (!file.exists()) {
			LogMessagerUtil.WirteLog(TAG,"real image  not exists!");
			
			filePath = parameters.get("thumbnailImagePath");
			 file = new File(filePath);
			if (!file.exists()) {
				try {
					ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
				} catch (Exception ex) {}
				return;
			}
		}
		FileUtil.SendFileBytes(channel, filePath);
	}
	
	/**
	 * 删除图片
	 * @param communicate
	 * @param channel
	 */
	private static void deleteImage(Communicate communicate,Channel channel){
		
		
		DeleteHelper deleteHelper=new DeleteHelper();
		Map<String, String> parameters = communicate.getParams();
		
		String imageUrl= parameters.get("imageUrl");
		String imageId= parameters.get("imageId");
		
		// Each deleteFileAndDbRecord call returns a status string; the reply joins them image
		// first, e.g. "A" and "B" send "A:B".
		String deleteImageResultStr = deleteHelper.deleteFileAndDbRecord(new ImageOperaDb(), imageUrl, imageId);
	
		String thumbnailId= parameters.get("thumbnailId");
		String thumbnailUrl= parameters.get("thumbnailUrl");
		String deleteThumbnailResultStr = deleteHelper.deleteFileAndDbRecord(new ImageThumbnailDb(), thumbnailUrl, thumbnailId);
		
		String result=deleteImageResultStr+":"+deleteThumbnailResultStr;
		
		ChannelWriterHelper.Writer(channel, result);
		
	}

}
