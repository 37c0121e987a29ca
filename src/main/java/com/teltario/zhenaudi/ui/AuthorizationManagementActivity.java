/*
 * Shows a confirm/cancel screen and returns a result to the caller. On confirm, the gateway serial
 * from SmartHomePreference is sent under "gateway_id" with RESULT_OK. On cancel, an empty intent
 * is sent with RESULT_CANCELED. Each onResume re-reads the serial through isConnectGateway, which
 * also caches it in mGatewayName for setGatewayIdResult. If no serial is stored, the first resume
 * starts the app's own launch intent, and a later resume that still finds none cancels and closes
 * the screen.
 */
package com.teltario.zhenaudi.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.zhenaudi.BaseActivity;
import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.component.ImageButtonEx;

public class AuthorizationManagementActivity extends BaseActivity {

    private BaseActivity mActivity;
    private ImageButtonEx mConfirmButton;
    private Button mCancelButton;
    private String mGatewayName;
    /**
     * Set once the launch intent has been started, so a second resume without a serial cancels
     * instead of launching again; nothing resets it.
     */
    private boolean mIsGoToSignInActivity = false;
    private LinearLayout mTitleLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = AuthorizationManagementActivity.this;

        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: no serial and the flag false starts the launch intent; coming back with a
        // serial now stored skips both branches, and the buttons stay usable.
        if (!isConnectGateway() && !mIsGoToSignInActivity) {
            String packageName = getPackageName();
            PackageManager pm = getPackageManager();
            mIsGoToSignInActivity = true;
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } else if (!isConnectGateway() && mIsGoToSignInActivity) {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_authorization_management);
        setBarLayout(BarMenu.BACK_BUTTON,
                getString(R.string.authorization_title),
                new BarButton[0]);
        mTitleLayout = (LinearLayout) findViewById(R.id.activity_content);
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.authorization_title_bg));
        mConfirmButton = (ImageButtonEx) findViewById(R.id.button_confirm);
        mCancelButton = (Button) findViewById(R.id.button_cancel);
    }

    private void initListener() {

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish to reach the caller; mGatewayName holds
                // the serial read at the latest onResume.
                setGatewayIdResult();
                mActivity.finish();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(RESULT_CANCELED, resultIntent);
                mActivity.finish();
            }
        });
    }

    @Override
    public void setBarLayout(BarMenu type, String title, BarButton[] btnArray) {

        mBack.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.drawable.back);
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(R.color.white));
    }

    private boolean isConnectGateway() {
        // A null serial counts as not connected; any other value, including an empty string,
        // counts as connected.
        mGatewayName = new SmartHomePreference(mActivity).getGatewaySerial(mContext);
        if (mGatewayName == null) {
            return false;
        }
        return true;
    }

    private void setGatewayIdResult() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("gateway_id", mGatewayName);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
    }

}
