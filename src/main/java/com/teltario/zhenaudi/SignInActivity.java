package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.account.AsusAccountManager;
import com.teltario.account.WSLoginResponseInfo;
import com.teltario.account.WSResultCode;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.common.GlobalProperty;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.threadpool.TaskBuilder;
import com.threadpool.TaskCallback;
import com.threadpool.ThreadPoolManager;

/**
 * Sign-in screen: checks the account and password with the account service through
 * AsusAccountManager on the thread pool. On success it logs the account in, keeps or forgets it
 * (with auto sign-in) as "remember me" says and closes; the caller reads the id from
 * AccountManager. A refusal is shown in a dialog and the screen stays open.
 */
public class SignInActivity extends Activity {
    // Sign-up answers 292 when an account was created
    private static final int REQUEST_SIGN_UP = 291;
    private Context mContext;

    private EditText userId;
    private EditText passWord;
    private CheckBox checkbox_remember;
    private Button btnSignIn;
    private Button btnSignUp;

    ProgressDialog mDlgProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign_in);

        if (Build.VERSION.SDK_INT >= 19) { // 19 == KITKAT
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.login_background);
        }

        initView();
        initListener();
    }

    private void initView() {
        mContext = this;
        mDlgProgress = new ProgressDialog(this);

        userId = (EditText) this.findViewById(R.id.edt_email);
        passWord = (EditText) this.findViewById(R.id.edt_password);
        checkbox_remember = (CheckBox) this.findViewById(R.id.chk);
        btnSignIn = (Button) this.findViewById(R.id.btn_signin);
        btnSignUp = (Button) this.findViewById(R.id.btn_sign_up);

        // The account AccountManager holds (the remembered one after a start) fills the form.
        userId.setText(AccountManager.getInstance().getId());
        passWord.setText(AccountManager.getInstance().getPassword());
        checkbox_remember.setChecked(GlobalProperty.REMEMBER_LOGIN);
    }

    private void initListener() {
        btnSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SignIn();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, GlobalProperty.ENABLE_SIGNUP_FLOW_JAPAN ? SignUpActivity_JP.class : SignUpActivity.class);
                startActivityForResult(intent, REQUEST_SIGN_UP);
            }
        });
    }

    private void CreateWarningDialog(String message) {
        AlertDialog.Builder redoAlert = new AlertDialog.Builder(this);
        redoAlert.setTitle(null);
        redoAlert.setMessage(message);
        redoAlert.setPositiveButton(getString(R.string.OK), null);
        redoAlert.create().show();
    }

    private void SignIn() {
        final String id = userId.getText().toString().trim();
        final String password = passWord.getText().toString();

        if (TextUtils.isEmpty(id)) {
            Toast.makeText(mContext, mContext.getString(R.string.Please_input_email), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, mContext.getString(R.string.Please_input_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // The local test profile signs in without asking the account service.
        if (GlobalProperty.NO_ASUS_AUTHENTICATION) {
            onSignedIn(id, password);
            return;
        }

        ZenDialogHelp.showProgressDialog(this, mDlgProgress, R.string.authenticating);

        TaskCallback cb = new TaskCallback() {
            @Override
            public void onTaskFinished(final Object result) {

                ZenDialogHelp.DestroyProgressDialog(mDlgProgress);

                runOnUiThread(new Runnable() {
                    public void run() {
                        WSResultCode wsResult = ((WSLoginResponseInfo) result).getResultCode();
                        if (wsResult == WSResultCode.SUCCESS) {
                            onSignedIn(id, password);
                            return;
                        }

                        String message = getString(R.string.Failed_to_login);
                        if (wsResult == WSResultCode.PASSWORD_ERROR || wsResult == WSResultCode.ACCOUNT_ERROR) {
                            message = getString(R.string.error_account_password);
                        } else if (wsResult == WSResultCode.ACCESS_NETWORK_TIMEOUT || wsResult == WSResultCode.NO_NETWORK_ERROR) {
                            message = getString(R.string.internet_disconnected);
                        }
                        CreateWarningDialog(message);
                    }
                });
            }
        };
        // login blocks on the network, so it runs in the pool.
        ThreadPoolManager.getInstance().executeTaskWithCallback(new TaskBuilder(cb) {

            @Override
            public Object ToDo() {
                return AsusAccountManager.instance().login(id, password);
            }

        });
    }

    /**
     * "Remember me" keeps the account in SmartHomePreference and allows the next start to
     * connect without this screen; unticked, both are cleared. Signing in ends a logout.
     */
    private void onSignedIn(String id, String password) {
        AccountManager.getInstance().Login(id, password);
        AccountManager.getInstance().setIsAccountLogou(false);
        if (checkbox_remember.isChecked()) {
            AccountManager.getInstance().rememberAccount(id, password);
        } else {
            AccountManager.getInstance().forgetAccount();
        }
        AccountManager.getInstance().setAllowAutoSignIn(checkbox_remember.isChecked());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new account comes back in AccountManager (the mail sign-up also gives its password).
        if (requestCode == REQUEST_SIGN_UP && resultCode == 292) {
            userId.setText(AccountManager.getInstance().getId());
            passWord.setText(AccountManager.getInstance().getPassword());
        }
    }

    /**
     * Leaving sign-in leaves the app: MainActivity would otherwise go on with the last account.
     */
    @Override
    public void onBackPressed() {
        ZenDialogHelp.showConfirmDialog(this, R.string.Do_you_want_to_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
    }
}
