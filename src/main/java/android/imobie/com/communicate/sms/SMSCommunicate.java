/*
 * Dispatches SMS requests arriving on a Netty channel by their action name and answers each one on
 * the same channel with data bytes or a short status code. communicateHandler maps the action to
 * EnumOperate and calls one private handler. Import and query work through SmsOperaDb. The two
 * default-app actions go through the shared MainActivityCacheSingle, which first receives the
 * request and channel through SetSocketData. Actions other than the five handled ones get no
 * reply.
 */
package android.imobie.com.communicate.sms;

import android.imobie.com.android.imobiel.com.db.IOperaDb;
import android.imobie.com.android.imobiel.com.db.SmsOperaDb;
import android.imobie.com.bean.sms.ThreadsEntity;
import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.communicate.MainActivityCacheSingle;
import android.imobie.com.communicate.ToolCommunicat;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

public class SMSCommunicate {
	
	private static final String TAG=SMSCommunicate.class.getName();
	
	public static void communicateHandler(Communicate communicate, ChannelBuffer channelBuffer, Channel channel) {
		// Enum.valueOf throws IllegalArgumentException for an action with no matching constant and
		// NullPointerException for a null one; neither is caught here.
		EnumOperate enumOperate = EnumOperate.valueOf(communicate.getAction());
		LogMessagerUtil.WirteLog(TAG,enumOperate.toString());
		switch (enumOperate) {
		case IMPORT:
			importSMSData(communicate, channel);
			break;
		case QUERY:
			querySMSData(communicate, channel);
			break;
		case SETSMSAPP:
			ResetSMSAPP(communicate, channel);
			break;
		case CHECKSMSDEFAPP:
			CheckSMSIsDefApp(communicate, channel);
			break;
        case THUMBNAIL:
        	querySMSThreadImage(communicate,channel);
            break;
		default:
			break;
		}
	}
	private static void querySMSThreadImage(Communicate communicate,
			Channel channel) {
		try{
			Map<String, String> params = communicate.getParams();
			// The new SmsOperaDb is not kept; only its constructor, given the channel, runs before
			// the static image lookup.
			new SmsOperaDb(channel);
			// A missing or non-numeric contactId makes parseLong throw NumberFormatException,
			// which the catch below answers with "0003".
			long contactId=Long.parseLong(params.get("contactId"));
			byte[] bytes=SmsOperaDb.getThreadsImage(contactId);
	        if (bytes!=null) {
	        	ChannelWriterHelper.Writer(channel, bytes);
	        } else {
	        	ChannelWriterHelper.Writer(channel, ToolCommunicat.GetResultBytes("0003"));
	        }
        }catch(Exception ex){
	        LogMessagerUtil.WirteLog(TAG, ex.getMessage());
	        ChannelWriterHelper.Writer(channel,ToolCommunicat.GetResultBytes("0003"));
        }
        
	}
	private static void querySMSData(Communicate communicate, Channel channel) {
        try{
        	Map<String, String> params = communicate.getParams();
        	IOperaDb<ThreadsEntity> dbThreads = new SmsOperaDb(channel);
        	String attachmentId;
        	// With no parameters, the whole thread list is queried through the instance bound to
        	// the channel, and this method writes no reply itself.
        	if(params==null || params.size()==0){
        		dbThreads.queryAll();
        	}else{
        		// The key is looked up exactly as spelled here, and null bytes are answered with
        		// "0003".
        		attachmentId = params.get("attchmentId");
        		byte[] bytes=SmsOperaDb.getMmsAttachData(attachmentId);
        		if (bytes!=null) {
        			ChannelWriterHelper.Writer(channel, bytes);
                } else {
                	ChannelWriterHelper.Writer(channel, ToolCommunicat.GetResultBytes("0003"));
                }
        	}
        	
        }catch(Exception ex){
	        LogMessagerUtil.WirteLog(TAG, ex.getMessage());
	        ChannelWriterHelper.Writer(channel,ToolCommunicat.GetResultBytes("0003"));
        }
        
    }

	private static void CheckSMSIsDefApp(Communicate communicate, Channel channel) {
		MainActivityCacheSingle askSMSSingle = MainActivityCacheSingle.getInstance();
		// The singleton receives the request and channel before the default-app test.
		askSMSSingle.SetSocketData(communicate, channel);
		 if (askSMSSingle.isDefaultSmsApp()) {
			 ChannelWriterHelper.Writer(channel,"0000");
         } else {
        	 // "0012" is sent before SetDefaultSMSApp runs, so the reply does not wait for that
        	 // call.
        	 ChannelWriterHelper.Writer(channel,"0012");
        	 askSMSSingle.SetDefaultSMSApp();
         }
       
	}
	/**
	 * 导入短信数据
	 * @param communicate
	 * @param channel
	 */
	private static void importSMSData(Communicate communicate, Channel channel) {
		MainActivityCacheSingle askSMSSingle = MainActivityCacheSingle.getInstance();
		askSMSSingle.SetSocketData(communicate, channel);
        Map<String, String> params = communicate.getParams();
        String operateData = params.get("ADDSMS");
        LogMessagerUtil.WirteLog(TAG, operateData);
        // A missing or empty ADDSMS value is answered with "0007" and nothing is parsed.
        if (operateData == null || operateData.isEmpty()) {
            byte[] results = ToolCommunicat.GetResultBytes("0007");
            ChannelWriterHelper.Writer(channel, results);
            return;
        }
        Gson gson = new Gson();
        ThreadsEntity threadsEntity = null;
        try{
	        // Malformed JSON is turned into null so it takes the same "0007" path; Gson also
	        // returns null for the JSON text null.
	        threadsEntity = gson.fromJson(operateData, ThreadsEntity.class);
        }catch(JsonSyntaxException ex){
        	LogMessagerUtil.WirteLog(TAG, "--------------" + ex.getMessage());
        	threadsEntity=null;
        }
		if(threadsEntity==null){
			byte[] results = ToolCommunicat.GetResultBytes("0007");
            ChannelWriterHelper.Writer(channel, results);
		}else{
			LogMessagerUtil.WirteLog(TAG, "**********************");
			IOperaDb<ThreadsEntity> dbThreads = new SmsOperaDb(channel);
			boolean isOk=dbThreads.insert(threadsEntity);
			// The insert result picks "0000" or "0007", written as plain strings rather than
			// through GetResultBytes as in the earlier error replies.
			if(isOk){
				ChannelWriterHelper.Writer(channel,"0000");
			}else{
				ChannelWriterHelper.Writer(channel,"0007");
			}
		}
	}
	/**
	 * 切换默认短信应用
	 * @param communicate
	 * @param channel
	 */
	private static void ResetSMSAPP(Communicate communicate, Channel channel) {
		MainActivityCacheSingle askSMSSingle = MainActivityCacheSingle.getInstance();
        askSMSSingle.SetSocketData(communicate, channel);
        // This is the reverse of CheckSMSIsDefApp: when isDefaultSmsApp is true, "0012" is sent
        // and then ResetDefaultSMSAPP runs; otherwise "0000" is sent and nothing changes.
        if (askSMSSingle.isDefaultSmsApp()) {
        	ChannelWriterHelper.Writer(channel,"0012");
        	askSMSSingle.ResetDefaultSMSAPP();
        } else {
        	ChannelWriterHelper.Writer(channel,"0000");
        }
	}
}
