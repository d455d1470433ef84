// Stand-in for the device: creates the app, opens MainActivity, starts MainService on the given
// port (-Dport=7890) and keeps the main looper running until the JVM is stopped. Its decoder gives
// each video file under the external storage root a plain grey frame; it ships one ringtone.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.imobie.com.imobieservice.MainActivity;
import android.imobie.com.service.MainService;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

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
        File ringtone = new File(Environment.getExternalStorageDirectory().getParentFile(), "system/Ring.ogg");
        ringtone.getParentFile().mkdirs();
        Files.write(ringtone.toPath(), new byte[]{'O', 'g', 'g', 'S'});
        ContentValues v = new ContentValues();
        v.put("_data", ringtone.getPath());
        v.put("_display_name", "Ring.ogg");
        v.put("title", "Ring");
        v.put("_size", 4);
        v.put("is_ringtone", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, v);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        while (true) {
            try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                files.filter(f -> f.toString().matches("(?i).*\\.(mp4|flv|3gp)"))
                        .forEach(f -> ShadowMediaMetadataRetriever.addFrame(f.toString(), 1, frame));
            } catch (Exception changedWhileWalked) {
                // walked again next time
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
