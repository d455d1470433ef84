/*
 * Handles a SWITCH request from the channel by telling the cached main activity which page to show
 * and what result text to display, then acknowledging with "0000". Page names become view indices
 * through a fixed table. The result text and scan flag are static, so they carry over from one
 * request to the next. The reply is written only inside the UI-thread runnable, so when no
 * activity is cached the request gets no answer.
 */
package android.imobie.com.communicate.Apk;

import android.imobie.com.communicate.Communicate;
import android.imobie.com.communicate.EnumOperate;
import android.imobie.com.communicate.MainActivityCacheSingle;
import android.imobie.com.imobieservice.MainActivity;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;

import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

public class ControlApkManager {
    private static final String TAG = ControlApkManager.class.getName();
    /**
     * Keeps the last "result" parameter received; a request without one reuses the previous text.
     */
    private static String resultText = "";
    /**
     * Becomes true on ScanFinished and false on RecoveryFinished; every other page leaves it
     * unchanged.
     */
    private static boolean isScanCompleted = false;

    /**
     * ScanFinished and RecoveryFinished both map to index 4. A pageName missing from this table
     * yields null, and unboxing it into an int throws NullPointerException.
     */
    private static final Map<String, Integer> pageIndexMap = new HashMap<String, Integer>() {
        {
            put("UnConnected", 0);
            put("Connected", 1);
            put("ScanStart", 2);
            put("ScanFinished", 4);
            put("RecoveryStart", 3);
            put("RecoveryFinished", 4);
        }
    };

    public static void communicateHandler(final Communicate communicate, final ChannelBuffer buffer, final Channel channel) {
        EnumOperate operate = EnumOperate.valueOf(communicate.getAction());
        LogMessagerUtil.WirteLog(TAG, operate.toString());
        // Only SWITCH is acted on; any other action is logged and gets no reply.
        switch (operate) {
            case SWITCH:
                SwitchToDeviceConnectView(communicate, channel);
                break;
            default:
                break;
        }

    }

    private static void SwitchToDeviceConnectView(Communicate communicate, final Channel channel) {
        /**
         * 通过获取通信参数，显示文字内容和选择相应的页面。
         */
        final MainActivity mainActivity = MainActivityCacheSingle.getInstance().getMainActivity();
        Map<String, String> params = communicate.getParams();
        String pageName = params.get("pageName");
        final int pageIndex = pageIndexMap.get(pageName);
        if (params.containsKey("result")) {
            resultText = params.get("result");
        }
        if (pageName.equals("ScanFinished")) {
            isScanCompleted = true;
        } else if (pageName.equals("RecoveryFinished")) {
            isScanCompleted = false;
        }

        if (mainActivity != null) {
            // View changes must run on the UI thread, so the page switch, the tip update and the
            // acknowledgement are all queued there in that order.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.SwitchViewContent(pageIndex);

                    if (resultText != null) {
                        mainActivity.SetResultViewTips(resultText, isScanCompleted);
                    }
                    ChannelWriterHelper.Writer(channel, "0000");
                }
            });
        }

    }
}
