/*
 * Activity whose only work is to inflate activity_disconnected once BaseActivity has requested a
 * title-less window.
 */
package android.imobie.com.imobieservice;

import android.os.Bundle;

public class DisconnectedActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnected);
    }


}
