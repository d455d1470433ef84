/*
 * Moves file bytes over Netty channels in both directions. WriteFileToDevice appends a received
 * buffer to a path resolved for a transfer id, then acknowledges the fragment. WriteFileToPc first
 * sends a JSON header with a status code and the file length, then streams the file in 8 KB chunks
 * and closes the channel after the last write completes. SendFileBytes sends a whole file in one
 * write, or the reply "0003" when the file is empty or cannot be read.
 */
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
	/**
	 * Chunk size of 8192 bytes, used both when draining received buffers and when reading files to
	 * send.
	 */
	private static final int LIMIT = 1024 * 8;

	/**
	 * Returns false only on an IOException. The fragment acknowledgement goes out only after the
	 * whole buffer has been written.
	 */
	public static boolean WriteFileToDevice(ChannelBuffer fileBuffer,String uniqueId,String savePath, Channel channel) {
		FileOutputStream out = null;
		BufferedOutputStream bufOut = null;
		try {
			// resolve the unique save path for this transfer and append to it
			String fullPath = UniqueFileManager.getInstance().getUniqueFilePath(uniqueId, savePath);
			// Append mode lets successive fragments that share a uniqueId build up one file.
			out = new FileOutputStream(fullPath, true);
			bufOut = new BufferedOutputStream(out);
			int readableLen=0;
			while ((readableLen =  fileBuffer.readableBytes()) > 0) {
				byte[] tempBuff;

				// Example: 20000 readable bytes are copied in chunks of 8192, 8192 and then 3616.
				if(readableLen< LIMIT ) {
					tempBuff = new byte[readableLen];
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

	/**
	 * Sends code "0008" with the file length when the file exists and is non-empty. It sends
	 * "0010" with length 0 when the file is missing or empty, and "0010" with -1 when the check
	 * throws. Returns whether the body should follow; failures while serializing or sending the
	 * header are ignored.
	 */
	private static boolean NoticeFileInfoToClient(String sourcePath, Channel channel) {
		boolean canSendFileToPc=true;

		FileInfoData fileInfoData = new FileInfoData();

		try {
			File file = new File(sourcePath);
			if (!file.exists()) {
				fileInfoData.setCode("0010");
				fileInfoData.setFileLen(0L);
				canSendFileToPc=false;

			} else if (file.length() <= 0) {
				fileInfoData.setCode("0010");
				fileInfoData.setFileLen(0L);
				canSendFileToPc=false;

			} else {
				fileInfoData.setCode("0008");
				fileInfoData.setFileLen(file.length());
			}
		} catch (Exception e) {
			fileInfoData.setCode("0010");
			fileInfoData.setFileLen(-1L);
			canSendFileToPc=false;

		}

		try {
			Gson gson = new Gson();
			String jsonStr = gson.toJson(fileInfoData);
			byte[] fileInfoBytes = jsonStr.getBytes("utf-8");
			ChannelWriterHelper.Writer(channel, fileInfoBytes);
		} catch (Exception e) {

		}
		return  canSendFileToPc;
	}

	public static boolean WriteFileToPc(final String sourcePath, Channel channel)  {

		if (NoticeFileInfoToClient(sourcePath, channel)) {
			FileInputStream in = null;
			BufferedInputStream bufIn=null;
			try {
				in = new FileInputStream(sourcePath);

				bufIn = new BufferedInputStream(in);
				byte[] buffer = new byte[LIMIT];
				int readLen = 0;
				ChannelFuture lastWrite=null;
				// wait until the channel is writable before reading the next chunk
				while (true) {
					// A chunk is read only while the channel is writable, which keeps queued data
					// within the channel's limit; otherwise the loop keeps checking.
					if (channel.isWritable()) {
						readLen = bufIn.read(buffer);
						if (readLen <= 0) {
							break;
						}
						if(readLen==LIMIT) {
							// A clone is written because the next read overwrites buffer while the
							// asynchronous write may still hold the previous array.
							lastWrite = channel.write(buffer.clone());
						}
						else{
							byte[] lastBytes=Arrays.copyOfRange(buffer,0,readLen);
							lastWrite = channel.write(lastBytes);
						}
					}
				}
				// A read of -1 marks end of file. The listener closes the channel only after the
				// final write completes, so no queued chunk is cut off.
				if(readLen==-1){
					lastWrite.addListener(new ChannelFutureListener() {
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
					if (bufIn != null) {
						bufIn.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {

				}
			}

			// Returns true whenever the header allowed sending, even if streaming later hit an
			// IOException.
			return true;
		} else {
			return false;
		}
	}



	public static void SendFileBytes(Channel channel, String sourcePath) {
		FileInputStream fin = null;
		BufferedInputStream bufIn=null;
		try {
			fin = new FileInputStream(sourcePath);
			// An available() count below 1 is treated as failure, and the reply is "0003" instead
			// of an empty message.
			if (fin == null || fin.available() < 1) {
				try {
					ChannelWriterHelper.Writer(channel, "0003".getBytes("utf-8"));
				} catch (Exception e1) {
				}
				return;
			}

			bufIn=new BufferedInputStream(fin);
			// The file is sent as one message sized by available(), so its whole contents are held
			// in memory at once.
			byte[] srcBytes = new byte[fin.available()];

			fin.read(srcBytes);
			bufIn.close();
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
