package android.imobie.com.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksConfigTest {
    @Test
    public void givesTheLinkOfTheLanguageOrEnglish() {
        LinksConfig links = LinksConfig.getInstance();
        assertEquals("https://fr.vendor.example/guide/recovery-for-android/comment-commencer.htm", links.GetLink("fr", "guide"));
        assertEquals("https://www.vendor.example/guide/recovery-for-android/get-started.htm", links.GetLink("pt", "guide"));
        assertEquals("https://fr.vendor.example/recovery/android-data-recovery.htm", links.GetLink("fr", "nothing"));
    }
}
