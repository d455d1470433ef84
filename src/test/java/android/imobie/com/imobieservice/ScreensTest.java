package android.imobie.com.imobieservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void disconnectedActivityShowsItsLayout() {
        DisconnectedActivity a = Robolectric.buildActivity(DisconnectedActivity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals(context.getString(R.string.disconnected), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void titleBarShowsTitleAndPassesClicks() {
        TitleBarView bar = new TitleBarView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent").build());
        bar.setTitleText("Title");
        assertEquals("Title", ((TextView) bar.findViewById(R.id.TitleView)).getText().toString());
        boolean[] clicked = {false};
        bar.setRightButtonListener(v -> clicked[0] = true);
        bar.findViewById(R.id.Right_Button).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customLinearLayoutClipsToCircle() {
        CustomLinearLayout layout = new CustomLinearLayout(context);
        View child = new View(context);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new ViewGroup.LayoutParams(100, 100));
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
    }
}
