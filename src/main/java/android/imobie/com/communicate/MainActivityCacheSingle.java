package android.imobie.com.communicate;

import android.content.Context;
import android.content.Intent;
import android.imobie.com.imobieservice.MainActivity;
import android.imobie.com.imobieservice.MainApplication;
import android.provider.Telephony;

import org.jboss.netty.channel.Channel;

/**
 * Keeps the running MainActivity and the request waiting on the user, and switches the default
 * SMS app.
 */
public class MainActivityCacheSingle {
    private static MainActivityCacheSingle single = null;
    private MainActivity mainActivity;
    private Communicate communicate;
    private Channel channel;

    public static synchronized MainActivityCacheSingle getInstance() {
        if (single == null) {
            single = new MainActivityCacheSingle();
        }
        return single;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void SetSocketData(Communicate communicate, Channel channel) {
        this.communicate = communicate;
        this.channel = channel;
    }

    public boolean isDefaultSmsApp() {
        Context context = MainApplication.getContext();
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /** Keeps the current default SMS app, then asks the user to make this app the default. */
    public void SetDefaultSMSApp() {
        Context context = MainApplication.getContext();
        MainApplication.setDefaultSmsApp(Telephony.Sms.getDefaultSmsPackage(context));
        askChangeDefault(context.getPackageName());
    }

    /** Asks the user to give the default back to the app kept by SetDefaultSMSApp. */
    public void ResetDefaultSMSAPP() {
        askChangeDefault(MainApplication.getDefaultSmsApp());
    }

    private void askChangeDefault(String packageName) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        Context context = mainActivity;
        if (context == null) {
            context = MainApplication.getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
