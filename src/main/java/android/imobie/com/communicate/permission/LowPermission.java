/*
 * Runs a fixed series of permission checks, named in its logs as audio, calendar, call, contact,
 * image, SMS, MMS and video, and answers over a Netty channel with a status code. A background
 * watchdog thread sends a separate code when one step stays pending too long. The process-wide
 * instance is fetched with getInstance and given its channel through SetChannel, and then
 * CheckCursorPermission runs the steps on the calling thread. The two threads share isMonitoring,
 * currNum, startedSteps, waitCount and monitor. The checking thread advances the step number, and
 * the watchdog polls it until the list empties, the flag clears or a newer watchdog replaces it.
 */
package android.imobie.com.communicate.permission;

import android.imobie.com.android.imobiel.com.db.AudioOperaDb;
import android.imobie.com.android.imobiel.com.db.CallOperaDb;
import android.imobie.com.android.imobiel.com.db.ContactOperaDb;
import android.imobie.com.android.imobiel.com.db.ImageOperaDb;
import android.imobie.com.android.imobiel.com.db.SmsOperaDb;
import android.imobie.com.android.imobiel.com.db.VideoOperaDb;
import android.imobie.com.android.imobiel.com.db.calendar.CalendarEventOperaDb;
import android.imobie.com.android.imobiel.com.db.calendar.CalendarOperaDb;
import android.imobie.com.util.ChannelWriterHelper;
import android.imobie.com.util.LogMessagerUtil;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.Channel;

public class LowPermission {
    private static final String TAG = LowPermission.class.getName();
    /**
     * Cleared on every exit from CheckCursorPermission past the SDK test, both on success and on
     * the failure returns, which ends the watchdog on its next poll.
     */
    private volatile boolean isMonitoring = true;
    /**
     * Counts consecutive watchdog polls that found the same step still pending; StartMonitor, a
     * step change and a successful run each reset it to 0.
     */
    private volatile int waitCount = 0;
    /**
     * Step numbers appended by the checking thread and read by the watchdog; when the list is
     * empty, the watchdog stops.
     */
    private List<Integer> startedSteps = new ArrayList<Integer>();
    /**
     * Number of the step now running; step 6 sets it without appending it to startedSteps.
     */
    private volatile Integer currNum = 0;
    /**
     * The most recently started watchdog thread; any older watchdog compares itself with this
     * field and exits.
     */
    private volatile Thread monitor;

    private static LowPermission instance = null;
    private Channel socketChannel;

    public static LowPermission getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) {
            instance = new LowPermission();
        }
        return instance;
    }

    /**
     * Call this before each check. Every finished run leaves isMonitoring false, and the watchdog
     * loop only runs while it is true.
     */
    public void SetChannel(Channel channel) {
        isMonitoring = true;
        this.socketChannel = channel;
    }

    public void CheckCursorPermission() {
        // Devices below API 21 get "0000" at once, with no watchdog started and no step run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogMessagerUtil.WirteLog(TAG, "Build version sdk_int:" + Build.VERSION.SDK_INT);
            ChannelWriterHelper.Writer(socketChannel, "0000");
            return;
        }
        StartMonitor();
        boolean result;
        long callId = 0;

        // Each step sets currNum and appends it to startedSteps. The watchdog compares the last
        // appended number with currNum to tell whether a step is still running.
        currNum = 1;
        startedSteps.add(currNum);
        AudioOperaDb opDb = new AudioOperaDb();
        result = opDb.CheckPermission();
        // A failing check clears isMonitoring so the watchdog stops, replies "0011" and skips all
        // later steps; every failure branch below follows this pattern.
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Audio request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 2;
        startedSteps.add(currNum);
        CalendarOperaDb calendarDb = new CalendarOperaDb();
        result = calendarDb.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Calendar request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 3;
        startedSteps.add(currNum);
        CalendarEventOperaDb calendarEventOperaDb = new CalendarEventOperaDb();
        result = calendarEventOperaDb.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Calendar write request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 4;
        startedSteps.add(currNum);
        CallOperaDb callDb = new CallOperaDb();
        result = callDb.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Call request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 5;
        startedSteps.add(currNum);
        // This step yields an id rather than a flag; a negative id counts as failure, and any
        // other id is passed to the delete check.
        callId = callDb.CheckWritePermission();
        if (callId < 0) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Call write request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        // Step 6 is not appended, so the watchdog still sees 5 as the last step while currNum is
        // 6. The mismatch resets its count on every poll, so a stall in the delete check never
        // sends "0018". The delete result is not read.
        currNum = 6;
        callDb.CheckDeletePermission(callId);

        currNum = 7;
        startedSteps.add(currNum);
        ContactOperaDb contact = new ContactOperaDb();
        result = contact.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Contact request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 8;
        startedSteps.add(currNum);
        result = contact.CheckWritePermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Contact write request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 9;
        startedSteps.add(currNum);
        ImageOperaDb imageDb = new ImageOperaDb();
        result = imageDb.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Image request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 10;
        startedSteps.add(currNum);
        SmsOperaDb smsDb = new SmsOperaDb();
        result = smsDb.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "SMS request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 11;
        startedSteps.add(currNum);
        // The return value of the SMS write check is not read; only a stall here is caught,
        // through step 11 in startedSteps.
        smsDb.CheckSMSWritePermission();

        currNum = 12;
        startedSteps.add(currNum);
        result = smsDb.CheckPermissionMMS();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "MMS request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        currNum = 13;
        startedSteps.add(currNum);
        // As with step 11, the MMS write result is not read, and only a stall is caught.
        smsDb.CheckMMSWritePermission();

        currNum = 14;
        startedSteps.add(currNum);
        VideoOperaDb videoDb = new VideoOperaDb();
        result = videoDb.CheckPermission();
        if (!result) {
            isMonitoring = false;
            LogMessagerUtil.WirteLog(TAG, "Video request permission failed.");
            ChannelWriterHelper.Writer(socketChannel, "0011");
            return;
        }

        // Emptying startedSteps and clearing isMonitoring each make the watchdog leave its loop on
        // its next poll.
        startedSteps.clear();
        waitCount = 0;
        isMonitoring = false;
        LogMessagerUtil.WirteLog(TAG, "Device possess all permission.");
        ChannelWriterHelper.Writer(socketChannel, "0000");
    }

    /**
     * Resetting waitCount and startedSteps before the thread starts keeps a previous run's state
     * from counting toward this one.
     */
    private void StartMonitor() {
        waitCount = 0;
        startedSteps.clear();
        // Storing the thread in monitor before start makes any earlier watchdog fail its loop test
        // on its next poll.
        Thread thread = new Thread(new Watchdog());
        monitor = thread;
        thread.start();
    }

    // Watchdog: reports "0018" when the same permission step stays pending for several polls
    private class Watchdog implements Runnable {
        /**
         * Steps start at 1, so the first poll never matches 0 and only records the current step.
         */
        private int lastNum = 0;

        @Override
        public void run() {

            // A watchdog left over from an earlier run stops once a newer one has started.
            while (isMonitoring && monitor == Thread.currentThread()) {
                try {
                    // An empty list, left by a successful run or by a timeout, ends the loop.
                    if (startedSteps.size() > 0) {
                        Thread.sleep(200);
                        // Reads the newest started step; comparing it with currNum is what makes
                        // step 6 never match.
                        int num = startedSteps.get(startedSteps.size() - 1);
                        if (currNum == num && num == lastNum) {
                            // Polls run every 200 ms. waitCount returns to 0 whenever the step
                            // changes, so only one step's polls count. Five matching polls raise
                            // it to 5, and the sixth, about 1.4 s into the step, sends "0018".
                            if (waitCount == 5) {
                                startedSteps.clear();
                                LogMessagerUtil.WirteLog(TAG, "Device no permission wait Thread. currNum:" + currNum);
                                byte[] result = "0018".getBytes("utf-8");
                                // The checking thread is not stopped. If its pending call returns,
                                // it goes on through the remaining steps and may send its own
                                // reply after "0018".
                                ChannelWriterHelper.Writer(socketChannel, result, 1);
                                break;
                            } else {
                                waitCount++;
                            }
                        } else {
                            lastNum = num;
                            waitCount = 0;
                        }
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                    LogMessagerUtil.WirteLog(TAG, ex.getMessage());
                }
            }

        }
    }
}
