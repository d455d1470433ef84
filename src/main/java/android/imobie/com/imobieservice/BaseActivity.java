/*
 * Base activity that requests a window without a title bar; subclasses call super.onCreate before
 * setContentView, so the request comes before any content.
 */
package android.imobie.com.imobieservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }


}
