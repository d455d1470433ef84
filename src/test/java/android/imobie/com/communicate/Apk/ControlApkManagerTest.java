/*
 * Checks that SWITCH requests move the activity's page and set the result title and tips.
 */
package android.imobie.com.communicate.Apk;

import static org.junit.Assert.assertEquals;

import android.imobie.com.SocketTestBase;
import android.imobie.com.imobieservice.MainActivity;
import android.imobie.com.imobieservice.R;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ControlApkManagerTest extends SocketTestBase {
    @Test
    public void switchShowsThePageAndResult() throws Exception {
        // The activity is built first so it registers with MainActivityCacheSingle; it starts on
        // page 0.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewFlipper pages = a.findViewById(R.id.pages);
        assertEquals(0, pages.getDisplayedChild());
        String[] names = {"Connected", "ScanStart", "RecoveryStart", "ScanFinished", "RecoveryFinished"};
        // Both finished names map to page 4; they differ only in the title checked afterwards.
        int[] index = {1, 2, 3, 4, 4};
        for (int i = 0; i < names.length; i++) {
            // call returns only after the "0000" reply arrives, and the page is checked after
            // that.
            assertEquals("0000", call("apk", "SWITCH", "pageName", names[i], "result", "r" + i).text());
            assertEquals(index[i], pages.getDisplayedChild());
        }
        assertEquals("r4", ((TextView) a.findViewById(R.id.result_tips)).getText().toString());
        assertEquals("Recovery completed", ((TextView) a.findViewById(R.id.result_title)).getText().toString());
        // Switching back to ScanFinished shows that the title follows the latest request, not the
        // first finish.
        call("apk", "SWITCH", "pageName", "ScanFinished", "result", "done");
        assertEquals("done", ((TextView) a.findViewById(R.id.result_tips)).getText().toString());
        assertEquals("Scan completed", ((TextView) a.findViewById(R.id.result_title)).getText().toString());
    }
}
