package android.imobie.com.setting;

import android.os.Environment;

public class SettingStorageManager {

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Imported files are saved under the external storage root. */
    public static String getSaveDir() {
        return getExternalStorageDir();
    }
}
