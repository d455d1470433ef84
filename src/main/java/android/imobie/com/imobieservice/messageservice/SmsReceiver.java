/*
 * Broadcast receiver with an empty onReceive; any broadcast it gets is dropped without action.
 */
package android.imobie.com.imobieservice.messageservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
