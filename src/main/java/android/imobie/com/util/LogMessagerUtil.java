/*
 * Writes info-level lines; String.valueOf logs a null message as "null" instead of throwing.
 */
package android.imobie.com.util;

import android.util.Log;

public class LogMessagerUtil {
    private static final String CORE_TAG = "Coreprocess";

    public static void WirteLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void WriteCoreprocessLog(String msg) {
        Log.i(CORE_TAG, String.valueOf(msg));
    }
}
