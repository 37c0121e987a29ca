/*
 * This screen shows the email passed in the launching intent, lets the user ask the server to send
 * a verification mail, and confirms the registration with a five-character code. Both buttons log
 * a tracker event and then run their web call on a new background thread while a shared progress
 * dialog is shown. The Verify button is enabled only while the code field holds text. When
 * confirmation succeeds, the intent's email and password are handed to AccountManager, result 292
 * is set and the screen finishes. Pressing back sets result 293 instead.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.allegrosmart.ASmart_WebInterface;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SignUpMailActivity_JP extends Activity {

	private static final String LOG_TAG = "SignUpActivity";

	private ImageButton btnSendMail;
	private ImageButton btnVerify;
	private EditText verification;
	private TextView email;
	/**
	 * One dialog serves both the send and the verify flows, and each background thread dismisses
	 * it once its web call returns.
	 */
	ProgressDialog mDlgProgress = null;
	private String mCurVerificationCode = "";
	private ASmart_WebInterface mAsmart_webInterface = null;
	private Context mContext = null;
	private Thread mMailSender = null;
	private Thread mVerifySender = null;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		setContentView(R.layout.sign_up_mail_jp);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(R.color.login_background);
		}

		mAsmart_webInterface = new ASmart_WebInterface();
		initialize();
		// The listeners set up in initialize read mTracker only when a button is clicked, so
		// assigning it after initialize still works.
		mTracker = ((AsusHome) this.getApplication()).getDefaultTracker();
	}

	private void initView() {
		mContext = this;
		mDlgProgress = new ProgressDialog(this);
		verification = (EditText) findViewById(R.id.edit_verify_jp);
		email = (TextView) findViewById(R.id.text_email_jp);
		btnVerify = (ImageButton) findViewById(R.id.btn_verify_jp);
		btnSendMail = (ImageButton) findViewById(R.id.btn_sendmail_jp);
		// The button starts disabled, and the text watcher enables it once the code field has
		// text.
		btnVerify.setEnabled(false);

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with an "email" string, because getExtras returns
		// null when there are none.
		email.setText(bundle.getString("email"));
	}

	private void initialize() {
		initView();
		initListener();
	}

	private void initListener() {
		btnSendMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Button").setAction("Click")
						.setLabel("Send").build());
				SendEmail();
			}
		});
		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Button").setAction("Click")
						.setLabel("Verify").build());
				Verify();
			}
		});

		initEditorAction();
	}

	private void initEditorAction() {
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On Done, an empty code field is given focus, then focus is cleared from the
				// sending view and the soft keyboard is hidden.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					EditText[] edits = { verification };
					for (int i = 0; i < edits.length; i++) {
						if (TextUtils.isEmpty(edits[i].getText())) {
							edits[i].requestFocus();
							break;
						}
					}
					v.clearFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				// Returning true for every action consumes it, so the default editor handling
				// never runs.
				return true;
			}
		};

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The Verify button state is re-evaluated after every edit to the code field.
				updateVerifyButtonEnabled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		verification.addTextChangedListener(textWatcher);
	}

	private void updateVerifyButtonEnabled() {
		boolean isEnabled = !TextUtils.isEmpty(verification.getText())
				&& !TextUtils.isEmpty(verification.getText());
		// setEnabled is called only when the state actually changes.
		if (btnVerify.isEnabled() != isEnabled)
			btnVerify.setEnabled(isEnabled);
	}

	/**
	 * The dialog has no title and a single OK button whose handler does nothing, so pressing OK
	 * just closes it.
	 */
	private void CreateWarningDialog(String str) {
		AlertDialog.Builder dlgWarning = new AlertDialog.Builder(this);
		dlgWarning.setTitle(null);
		dlgWarning.setMessage(str);
		dlgWarning.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlgWarning.create().show();
	}

	@Override
	public void onBackPressed() {
		// The caller receives result code 293 when the user leaves with back.
		setResult(293);
		super.onBackPressed();
		finish();
	}

	private void SendEmail() {
		// The dialog is shown on the UI thread before the worker thread starts, and the worker
		// dismisses it after the request call returns.
		ZenDialogHelp.showProgressDialog(this, mDlgProgress, "sending...");

		mMailSender = new Thread(new Runnable() {

			@Override
			public void run() {
				// The address is read from the TextView, which holds the intent's "email" extra.
				mAsmart_webInterface.userregistration_request(email.getText()
						.toString());
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);

			}
		});
		mMailSender.start();
	}

	private void Verify() {

		// Input that is blank after trimming shows a toast and stops before any network call.
		if (verification.getText().toString().trim() == null
				|| "".equals(verification.getText().toString().trim())) {
			Toast.makeText(mContext,
					getString(R.string.Please_input_password), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The length is checked on the untrimmed text, so "12345" passes while "1234" shows the
		// toast and returns.
		if (verification.getText().toString().length() != 5) {
			Toast.makeText(mContext, "verification code's length is 5",
					Toast.LENGTH_SHORT).show();
			return;
		}

		ZenDialogHelp.showProgressDialog(this, mDlgProgress, R.string.Registering);

		mVerifySender = new Thread(new Runnable() {

			@Override
			public void run() {

				// The email and password sent for confirmation come from the intent extras, not
				// from the on-screen TextView.
				Bundle bundle = getIntent().getExtras();
				String email = bundle.getString("email");
				String password = bundle.getString("password");
				String verifyCode = verification.getText().toString();

				// Empty strings are passed for the two middle arguments. When the call returns
				// false, the screen stays open and only the dialog is dismissed.
				if (mAsmart_webInterface.userregistration_confirm(email,
						verifyCode, "", "", password)) {
					BackSignIn();
				}
				// This runs whether or not confirmation succeeded. On success, BackSignIn has
				// already dismissed the dialog once.
				ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
			}
		});
		mVerifySender.start();

	}

	private void BackSignIn() {
		// The result is set before finish so that the launching activity receives 292.
		setResult(292);
		// Login here only stores the id and password in memory; rememberAccount is what saves them
		// to preferences.
		AccountManager.getInstance().Login(
				getIntent().getExtras().getString("email"),
				getIntent().getExtras().getString("password"));
		ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
		finish();
	}
}
