/*
 * LinearLayout that clips its drawing to a circle centred in the view, with a radius of half the
 * width. Each constructor enables onDraw for this view group and switches to a software layer, and
 * onDraw installs the clip on the canvas before letting LinearLayout draw.
 */
package android.imobie.com.imobieservice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Clips its content to a circle centered in the view.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
        // Without this a ViewGroup skips onDraw and the clip would never be set; the same pair of
        // calls is repeated in each constructor.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);// 禁用硬件加速
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;

        Path path = new Path();
        // The radius is half the width, so in a 200x100 view the circle centred at (100,50) with
        // radius 100 overshoots the height, and only the left and right sides come out rounded.
        path.addCircle(x, y, x, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
