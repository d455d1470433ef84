/*
 * Foreground service that, on its first start command, reads a port from the intent and launches a
 * named background thread that runs a message server with its own Looper. A running flag stops
 * later start commands from launching a second server. The flag is cleared when the intent is null
 * or launching throws, so the next start command tries again. Binding is not supported and throws.
 */
package android.imobie.com.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.imobie.com.coreprocess.MessageServerManager;
import android.imobie.com.util.LogMessagerUtil;
import android.os.IBinder;
import android.os.Looper;

public class MainService extends Service {
    /**
     * Set once a server thread has been launched; onStartCommand is the only method that reads or
     * changes it.
     */
    private boolean serviceIsRunning = false;

    private final String TAG=MainService.class.getName();

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public  void onCreate(){
        super.onCreate();
        LogMessagerUtil.WirteLog(TAG, "MainService launched");

        // register this service as foreground service
        LogMessagerUtil.WriteCoreprocessLog("service:onCreate");

        // The flags make the notification ongoing and not dismissable before startForeground
        // promotes the service with notification id 1.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogMessagerUtil.WriteCoreprocessLog("service:onStartCommand");
        if(!serviceIsRunning){
            serviceIsRunning=true;
        }
        else{
            LogMessagerUtil.WriteCoreprocessLog("service:is aready running");
            return super.onStartCommand(intent, flags, startId);
        }

        LogMessagerUtil.WriteCoreprocessLog("VendorAndroid_Service");
        LogMessagerUtil.WirteLog(TAG, "onStartCommand() executed");
        if(intent!=null){
            try{
                // A missing "port" extra yields -1, which is passed to the server unchanged.
                int port=intent.getIntExtra("port",-1);

                LogMessagerUtil.WriteCoreprocessLog(port+"");

                StartSocketThread(port);

            }
            catch(Exception ex){
                serviceIsRunning=false;
                LogMessagerUtil.WirteLog(TAG, ex.getMessage());
            }
        }
        else{
            serviceIsRunning=false;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void StartSocketThread(final int port){
        Thread serverThread=new Thread(){
            public void run(){
                MessageServerManager server=new MessageServerManager();
                // Preparing a Looper lets code run by StartServer create Handlers on this thread.
                // loop() then blocks, so the thread keeps processing messages after StartServer
                // returns.
                Looper.prepare();
                server.StartServer(port);
                Looper.loop();
            }
        };

        serverThread.setName("Vendor_AndroidSocket_Server");
        serverThread.start();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LogMessagerUtil.WriteCoreprocessLog("service:onDestroy");
    }
}
