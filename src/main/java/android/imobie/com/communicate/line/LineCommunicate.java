/*
 * Serves message attachments to the PC from content URIs given in the "attachement_local_uri"
 * parameter, opened through the application's ContentResolver. ATTACHMENT reads the whole stream
 * into memory; bytes that decode as a bitmap are sent as a copy compressed by BitmapUtil with 148
 * and 148 as arguments, others are sent raw. EXPORT passes the open stream to AttatchmentUtil for
 * transfer. Other actions get no reply, and open or read failures are answered with "0003".
 */
package android.imobie.com.communicate.line;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.imobieservice.MainApplication;
import android.imobie.com.util.AttatchmentUtil;
import android.imobie.com.util.BitmapUtil;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

public class LineCommunicate {

	private static final String TAG = LineCommunicate.class.getName();
	
	public static void communicateHandler(Communicate communicate,
			ChannelBuffer buffer, Channel channel) {
		
		
		// Enum.valueOf throws IllegalArgumentException when the action names no EnumOperate
		// constant.
		EnumOperate action = EnumOperate
				.valueOf(communicate.getAction());
		LogMessagerUtil.WirteLog(TAG,action.toString());
		
		switch(action){
			case ATTACHMENT:
				//获取附件
				GetAttachment(communicate,channel);
				break;
			case EXPORT:
				//导出附件
				ExportAttatchment(communicate,channel);
				break;

			default : break;
		}
		
		
	}
	
	private static void ExportAttatchment(Communicate communicate,Channel channel){

		Map<String, String> parameters = communicate.getParams();
		String attachmentLocalUri=parameters.get("attachement_local_uri");
		
		Uri uri=Uri.parse(attachmentLocalUri);
		
		ContentResolver cr = MainApplication.getContext().getContentResolver();
		// Both catch branches only set this flag, so a single "0003" reply is written after the
		// try.
		boolean isException=false;
		try {
			
			InputStream input=cr.openInputStream(uri);
			if(input==null){
				ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
			}
			
			AttatchmentUtil.ExportAttatchmentToPc(input,channel);
			
		} catch (FileNotFoundException e) {
			isException=true;
			
		} catch (IOException e) {
			
			isException=true;
		}
		
		if(isException){
			try {
				ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
			} catch (Exception e2) {}
		}
		
	}
	
	private static void GetAttachment(Communicate communicate,Channel channel){
		
		Map<String, String> parameters = communicate.getParams();
		String attachmentLocalUri=parameters.get("attachement_local_uri");
		GetImageAttachment(attachmentLocalUri, channel);

	}
	
	/**
	 * 获取图片附件
	 * @param attachmentLocalUri 图片地址
	 * @param channel 写入的通道
	 */
	private static void GetImageAttachment(String attachmentLocalUri,Channel channel){
		
		boolean isException=false;
		try {
			Uri uri=Uri.parse(attachmentLocalUri);
			ContentResolver cr = MainApplication.getContext().getContentResolver();
			
			InputStream input=cr.openInputStream(uri);
			if(input==null){
				ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
				return;
			}
			
			// The whole attachment is held in memory as one array before anything is sent.
			byte[] bytes = AttatchmentUtil.readAll(input);
			int status=bytes.length;
			if(status != -1){
				// decodeByteArray returns null for bytes that are not a decodable image, e.g. a
				// PDF, and such attachments are sent unchanged.
				Bitmap bm=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if(bm==null){
					ChannelWriterHelper.Writer(channel, bytes);
				}else{
					
					byte[] comBytes=BitmapUtil.CompBitmapToBytes(bm, 148f, 148f);
					
					// When compression yields nothing, the original bytes are sent instead.
					if(comBytes != null){
						ChannelWriterHelper.Writer(channel, comBytes);
					} else{
						ChannelWriterHelper.Writer(channel, bytes);
					}
				}
				
			}else {
				ChannelWriterHelper.Writer(channel,"0016".getBytes("utf-8"));
			}
			if(input != null){
				// The stream is closed only after the reply has been written.
				input.close();
			}
		
		} catch (FileNotFoundException e) {
			
			isException=true;
		} catch (IOException e) {
			isException=true;
		} 
		// Any FileNotFoundException or IOException raised inside the try, including during a
		// write, leads to this fallback reply; errors while sending it are ignored.
		if(isException){
			try {
				ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
			} catch (Exception e2) {}
		}
	}
	
}
