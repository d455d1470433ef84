package android.imobie.com.util;

import android.imobie.com.bean.FileInfoData;
import android.imobie.com.communicate.File.UniqueFileManager;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public final class FileUtil {

	private final static String TAG = FileUtil.class.getName();
	private static final int LIMIT = 1024 * 8;

	public static boolean WriteFileToDevice(ChannelBuffer fileBuffer,String fileName,String savePath, Channel channel) {
		FileOutputStream out = null;
		BufferedOutputStream bufOut = null;
		try {
			// resolve the unique save path for this transfer and append to it
			String fullPath = UniqueFileManager.getInstance().getUniqueFilePath(fileName, savePath);
			out = new FileOutputStream(fullPath, true);
			bufOut = new BufferedOutputStream(out);
			int ableLen=0;
			while ((ableLen =  fileBuffer.readableBytes()) > 0) {
				byte[] tempBuff;

				if(ableLen< LIMIT ) {
					tempBuff = new byte[ableLen];
				}
				else{
					tempBuff=new byte[LIMIT];
				}
				fileBuffer.readBytes(tempBuff);
				bufOut.write(tempBuff);
			}
			ChannelWriterHelper.WriterWithoutHead(channel, "import_fragment_finished");
		} catch (IOException e) {
			LogMessagerUtil.WirteLog(TAG, e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					bufOut.flush();
					bufOut.close();
					out.flush();
					out.close();
				} catch (IOException e) {

				}
			}
		}
		return true;
	}

	private static boolean NoticeFileInfoToClient(String sourcePath, Channel channel) {
		boolean canSendFileToDevice=true;

		FileInfoData fileInfoData = new FileInfoData();

		try {
			File file = new File(sourcePath);
			if (!file.exists()) {
				fileInfoData.setCode("0010");
				fileInfoData.setFileLen(0L);
				canSendFileToDevice=false;

			} else if (file.length() <= 0) {
				fileInfoData.setCode("0010");
				fileInfoData.setFileLen(0L);
				canSendFileToDevice=false;

			} else {
				fileInfoData.setCode("0008");
				fileInfoData.setFileLen(file.length());
			}
		} catch (Exception e) {
			fileInfoData.setCode("0010");
			fileInfoData.setFileLen(-1L);
			canSendFileToDevice=false;

		}

		try {
			Gson gson = new Gson();
			String jsonStr = gson.toJson(fileInfoData);
			byte[] filenamebyte = jsonStr.getBytes("utf-8");
			ChannelWriterHelper.Writer(channel, filenamebyte);
		} catch (Exception e) {

		}
		return  canSendFileToDevice;
	}

	public static boolean WriteFileToPc(final String sourcePath, Channel channel)  {

		if (NoticeFileInfoToClient(sourcePath, channel)) {
			FileInputStream in = null;
			BufferedInputStream bln=null;
			try {
				in = new FileInputStream(sourcePath);

				bln = new BufferedInputStream(in);
				byte[] buffer = new byte[LIMIT];
				int b = 0;
				ChannelFuture f=null;
				// wait until the channel is writable before reading the next chunk
				while (true) {
					if (channel.isWritable()) {
						b = bln.read(buffer);
						if (b <= 0) {
							break;
						}
						if(b==LIMIT) {
							f = channel.write(buffer.clone());
						}
						else{
							byte[] leaveBytes=Arrays.copyOfRange(buffer,0,b);
							f = channel.write(leaveBytes);
						}
					}
				}
				if(b==-1){
					f.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(final ChannelFuture future)
								throws Exception {
							Channel ch = future.getChannel();
							ch.close();
						}
					});
				}

			} catch (IOException e) {
				LogMessagerUtil.WirteLog(TAG, e.toString());
			}
			finally {
				try {
					if (bln != null) {
						bln.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {

				}
			}

			return true;
		} else {
			return false;
		}
	}



	public static void SendFileBytes(Channel channel, String sourcePath) {
		FileInputStream fin = null;
		BufferedInputStream bln=null;
		try {
			fin = new FileInputStream(sourcePath);
			if (fin == null || fin.available() < 1) {
				try {
					ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
				} catch (Exception e1) {
				}
				return;
			}

			bln=new BufferedInputStream(fin);
			byte[] srcBytes = new byte[fin.available()];

			fin.read(srcBytes);
			bln.close();
			fin.close();
			if (srcBytes != null) {
				ChannelWriterHelper.Writer(channel, srcBytes);
			} else {
				try {
					ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
				} catch (Exception e1) {
				}
			}

		} catch (IOException e) {
			try {
				ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
			} catch (Exception e1) {
			}
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
			}
		}

	}
}
