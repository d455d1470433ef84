// Stand-in for the device: creates the app, opens MainActivity, starts MainService on the given
// port (-Dport=7890) and keeps the main looper running until the JVM is stopped.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.imobie.com.imobieservice.MainActivity;
import android.imobie.com.service.MainService;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class DeviceHost {
    @Test
    public void run() throws Exception {
        SystemProvider.install();
        // A device's BitmapFactory gives no bitmap for bytes that are no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        int port = Integer.parseInt(System.getProperty("port", "7890"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainService.class)
                .putExtra("port", port);
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        System.out.println("device listening on port " + port + ", external storage "
                + Environment.getExternalStorageDirectory());
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
