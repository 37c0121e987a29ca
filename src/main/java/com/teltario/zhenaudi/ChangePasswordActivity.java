/*
 * Lets the user change a password by logging in with the old one and then sending the new one.
 * Three text watchers enable the confirm button only while every field holds at least four
 * characters, and each edit hides any earlier message. A click runs RootLoginTask with the old
 * password. A usable key from it leads to the new/confirm comparison and, on a match, to
 * UpdateRootInfoTask with that key and the new password. Every outcome writes to textView_error
 * and disables the button, so the user must edit a field before trying again.
 */
package com.teltario.zhenaudi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.component.ImageButtonEx;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.RootLoginTask;
import com.teltario.zhenaudi.task.UpdateRootInfoTask;

public class ChangePasswordActivity extends BaseActivity {
	private EditText editText_old_pwd;
	private EditText editText_new_pwd;
	private EditText editText_confirm_pwd;
	private TextView textView_forget;
	private TextView textView_error;
	private ImageButtonEx imageButtonEx_btn;
	private SmartHomePreference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initView, or its findViewById lookups would return null.
		setContentView(R.layout.change_pwd);
		super.setBarLayout(BarMenu.BACK_BUTTON, getString(R.string.change_password));
		initView();
		initData();
		initClickListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onBack(View view) {
		// The bar's back button behaves exactly like the system back key.
		super.onBackPressed();
	}

	/**
	 * the UI items for this activity initialization
	 */
	private void initView() {
		// mContext is set first because the preference below is built from it, and the listeners
		// use it for dialogs and storage.
		mContext = this;
		editText_old_pwd = (EditText) findViewById(R.id.edt_old_pwd);
		editText_new_pwd = (EditText) findViewById(R.id.edt_new_pwd);
		editText_confirm_pwd = (EditText) findViewById(R.id.edt_confirm_new_pwd);
		textView_forget = (TextView) findViewById(R.id.txt_forgot_password);
		textView_error = (TextView) findViewById(R.id.txt_error);
		imageButtonEx_btn = (ImageButtonEx) findViewById(R.id.btn_confirm);

		mPreference = new SmartHomePreference(mContext);
	}

	private void initData() {
		// The button starts disabled, and only a text watcher can turn it on, once all three
		// fields pass the length check.
		imageButtonEx_btn.setEnabled(false);
	}

	/**
	 * the click listener for this activity initialization
	 */
	private void initClickListener() {

		textView_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forgot-password link only opens a dialog, passing it an empty message.
				ZenDialogHelp.showPasswordErrorDialog(mContext, "");
			}
		});
		editText_old_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each field's length must exceed 3. So "abcd" in all three fields enables the
				// button, while "abc" in any one disables it. The same check is repeated in all
				// three watchers because a change to any field can alter the result.
				if( (editText_old_pwd.getText().length() > 3) && (editText_new_pwd.getText().length() > 3) && (editText_confirm_pwd.getText().length() > 3) ) {
					imageButtonEx_btn.setEnabled(true);
				} else {
					imageButtonEx_btn.setEnabled(false);
				}
				// Any edit hides the message left by the last attempt.
				textView_error.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		editText_new_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( (editText_old_pwd.getText().length() > 3) && (editText_new_pwd.getText().length() > 3) && (editText_confirm_pwd.getText().length() > 3) ) {
					imageButtonEx_btn.setEnabled(true);
				} else {
					imageButtonEx_btn.setEnabled(false);
				}
				textView_error.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		editText_confirm_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( (editText_old_pwd.getText().length() > 3) && (editText_new_pwd.getText().length() > 3) && (editText_confirm_pwd.getText().length() > 3) ) {
					imageButtonEx_btn.setEnabled(true);
				} else {
					imageButtonEx_btn.setEnabled(false);
				}
				textView_error.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		imageButtonEx_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old password is captured before the task starts, but the new and confirm
				// fields are read only after login succeeds.
				final String oldPwd = editText_old_pwd.getText().toString();
				new RootLoginTask(ChangePasswordActivity.this,new AsyncGatewayAccessResponder<String>() {

					@Override
					public void onSuccess(String rootKey) {
						// A null or empty key, or one equal to "999", is handled the same as a
						// wrong old password.
						if(rootKey != null && !rootKey.isEmpty() && rootKey.compareTo("999") != 0) {
							final String newPwd = editText_new_pwd.getText().toString();
							// The new/confirm match is checked only after the old password was
							// accepted, so a mismatch is reported only after a login has run.
							if (newPwd.equals(editText_confirm_pwd.getText().toString())) {
								new UpdateRootInfoTask(ChangePasswordActivity.this,
										new AsyncGatewayControlResponder() {

									@Override
									public void onSuccess() {
										// On success the new password is saved through
										// SmartHomePreference, and the button stays disabled until
										// the next edit.
										textView_error.setText(R.string.Root_Password_Changed_Complete);
										textView_error.setTextColor(getResources().getColor(R.color.cp_text_color));
										textView_error.setVisibility(View.VISIBLE);
										imageButtonEx_btn.setEnabled(false);
										mPreference.setGatewayConfirmPWD(mContext,editText_new_pwd.getText().toString());
									}

									@Override
									public void onFailure() {
										// A failed update shows the same wrong-old-password
										// message as a failed login, posted through runOnUiThread.
										runOnUiThread(new Runnable() {
											public void run() {
												textView_error.setTextColor(getResources().getColor(R.color.cp_fail_color));
												textView_error.setText(R.string.Wrong_Old_Password);
												textView_error.setVisibility(View.VISIBLE);
												imageButtonEx_btn.setEnabled(false);
											}
										});
									}

								}).execute(new UpdateRootInfoTask.RootInfo(rootKey, newPwd));

							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										// Stuff that updates the UI
										textView_error.setText(R.string.New_Password_Does_Not_Match_Confirm_Password);
										textView_error.setTextColor(getResources().getColor(R.color.cp_fail_color));
										textView_error.setVisibility(View.VISIBLE);
										imageButtonEx_btn.setEnabled(false);
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									textView_error.setTextColor(getResources().getColor(R.color.cp_fail_color));
									textView_error.setText(R.string.Wrong_Old_Password);
									textView_error.setVisibility(View.VISIBLE);
									imageButtonEx_btn.setEnabled(false);
								}
							});
						}
					}

					@Override
					public void onFailure() {
						runOnUiThread(new Runnable() {
							public void run() {

								textView_error.setTextColor(getResources().getColor(R.color.cp_fail_color));
								textView_error.setText(R.string.Wrong_Old_Password);
								textView_error.setVisibility(View.VISIBLE);
								imageButtonEx_btn.setEnabled(false);
							}
						});
					}
					
				}).execute(oldPwd);

			}
		});
	}

}
