/*
 * Compound title bar that inflates its layout into itself and lets callers set only the title text
 * and the right button's click handler.
 */
package android.imobie.com.imobieservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarView extends RelativeLayout {

    private Button mRightBtn;
    private TextView mTitleTv;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below find them inside this view.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        mRightBtn = findViewById(R.id.Right_Button);
        mTitleTv = findViewById(R.id.TitleView);

    }

    public void setRightButtonListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        mTitleTv.setText(title);
    }
}
