package android.imobie.com.imobieservice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private static String language() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage();
    }

    @Test
    @Config(qualifiers = "pt")
    public void unsupportedLanguageBecomesEnglish() {
        assertEquals("en", language());
    }

    @Test
    @Config(qualifiers = "fr")
    public void supportedLanguageStays() {
        assertEquals("fr", language());
    }
}
