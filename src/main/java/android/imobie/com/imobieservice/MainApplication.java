/*
 * Keeps the application context and a settable default SMS app name in static fields for the whole
 * process. At startup it switches the app's resources to English when the device language is not
 * one of seven supported codes.
 */
package android.imobie.com.imobieservice;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class MainApplication extends Application {
    private static Context mContext;

    private static String defaultSmsApp="";



    public static String getDefaultSmsApp() {
        return defaultSmsApp;
    }

    public static void setDefaultSmsApp(String defaultSmsApp) {
        MainApplication.defaultSmsApp = defaultSmsApp;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored so getContext can return a Context to code that has none of its own; it stays
        // null until onCreate has run.
        mContext = getApplicationContext();

        String systemLanguage= getCurrentLanguage();

        // Example: a device set to Italian reports "it", which matches none of these codes, so the
        // resources switch to English; a device reporting "de" keeps its own language.
        if(!systemLanguage.equals("en")&&!systemLanguage.equals("zh")&&
                !systemLanguage.equals("fr")&&!systemLanguage.equals("ja")
                &&!systemLanguage.equals("es")&&!systemLanguage.equals("de")
                &&!systemLanguage.equals("ar")) {
            Configuration configuration = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            configuration.locale= Locale.ENGLISH;
            getResources().updateConfiguration(configuration,dm);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


    private static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

}
