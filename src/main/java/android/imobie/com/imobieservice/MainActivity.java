/*
 * Shows one page at a time of a ViewFlipper and registers itself with MainActivityCacheSingle when
 * created, so code handling socket requests can switch pages and fill in the result texts.
 */
package android.imobie.com.imobieservice;

import android.imobie.com.communicate.MainActivityCacheSingle;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * The status page the desktop program switches: 0 not connected, 1 connected, 2 scanning,
 * 3 recovering, 4 result.
 */
public class MainActivity extends BaseActivity {
    private ViewFlipper pages;
    private TextView resultTitle;
    private TextView resultTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pages = findViewById(R.id.pages);
        resultTitle = findViewById(R.id.result_title);
        resultTips = findViewById(R.id.result_tips);
        // Registration comes after the views are bound, so code that reaches the activity through
        // the cache finds its fields set.
        MainActivityCacheSingle.getInstance().setMainActivity(this);
    }

    public void SwitchViewContent(int index) {
        // ViewAnimator wraps the index: one past the last page shows the first page, and a
        // negative index shows the last.
        pages.setDisplayedChild(index);
    }

    public void SetResultViewTips(String tips, boolean isScanCompleted) {
        // The flag picks one of two title resources; the tips text is shown as given.
        resultTitle.setText(isScanCompleted ? R.string.scan_finished : R.string.recovery_finished);
        resultTips.setText(tips);
    }
}
