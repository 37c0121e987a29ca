/*
 * Shows a titleless screen from activity_gateway_not_find, whose single OK button finishes the
 * activity.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class GatewayNotFindActivity extends Activity {

    private final String LOG_TAG = "GatewayNotFindActivity";
    private ImageButton mOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, since Android rejects
        // feature requests once content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gateway_not_find);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mOkButton = (ImageButton) findViewById(R.id.btn_ok);
    }

    private void initListener() {
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing sets no result, so control returns to whatever activity started this
                // one.
                finish();
            }
        });
    }

    private void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
