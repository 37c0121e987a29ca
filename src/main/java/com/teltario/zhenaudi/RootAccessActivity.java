/*
 * Hosts a single family-member tab for root access: onCreate builds a FamilyFragment, initData
 * shows it with the intent's "KEY" extra as its argument, and clicking the tab brings it back when
 * it is not current. A menu entry opens a change-password dialog that first logs in with the old
 * password through RootLoginTask, then sends the new password with the returned key through
 * UpdateRootInfoTask. A result with request code 101 adds a user to the account's gateway and
 * closes the screen.
 */
package com.teltario.zhenaudi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.component.RadioButtonEx;
import com.teltario.zhenaudi.dialog.JsCustomDialog;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.gateway.GatewayProxy;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;
import com.teltario.zhenaudi.task.AsyncGatewayControlResponder;
import com.teltario.zhenaudi.task.RootLoginTask;
import com.teltario.zhenaudi.task.UpdateRootInfoTask;
import com.teltario.zhenaudi.task.UserAddTask;

import java.lang.ref.WeakReference;

public class RootAccessActivity extends BaseActivity {

	/**
	 * Static and weak; while the fragment is current, mCurFragment also references it, which keeps
	 * get() from returning null.
	 */
	private static WeakReference<FamilyFragment> mFamilyFragment;
	private RadioButtonEx mMemberTab;
	private String mKey;

	private BaseFragment mCurFragment = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 is handled; UserAddTask is started and the activity finishes
		// without waiting for its result.
		if(requestCode == 101) {
			addNewUser();
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root_access);
		FamilyFragment familyFragment = new FamilyFragment();
		mCurFragment = familyFragment;
		mFamilyFragment = new WeakReference<FamilyFragment>(familyFragment);
		familyFragment.setLayout(R.layout.fragment_family, R.layout.row_member);

		super.setBarLayout(BarMenu.BACK_BUTTON,getString(R.string.root_access));

		initView();
		initData();
		initClickListener();
	}

	@Override
	protected void onMenu(MenuItem item) {
		if(item.getItemId() == R.id.rootMenu_changepass) {
			openChangePassDialog();
		}
	}

	private void openChangePassDialog() {
		// Every warning from the tasks below is posted through runOnUiThread, except the success
		// message, which is shown directly from the update responder.
		JsCustomDialog.Builder builder = new JsCustomDialog.Builder(mContext);
		builder.setTitle(R.string.Change_Root_Password);

		View view = LayoutInflater.from(mContext).inflate(R.layout.change_root_pass_dialog_layout, null);
		final EditText mEdtOld = (EditText) view.findViewById(R.id.edtOld);
		final EditText mEdtNew = (EditText) view.findViewById(R.id.edtNew);
		final EditText mEdtConfNew = (EditText) view.findViewById(R.id.edtConfNew);

		builder.setView(view);
		builder.setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String oldPass = mEdtOld.getText().toString();

				RootLoginTask rootLoginTask = new RootLoginTask(RootAccessActivity.this, new AsyncGatewayAccessResponder<String>() {

					@Override
					public void onSuccess(final String rootKey) {
						// A null, empty or "999" key is treated as a failed login and shows the
						// wrong-old-password warning.
						if(rootKey == null || rootKey.isEmpty() || rootKey.compareTo("999") == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ZenDialogHelp.showWarningDialog(mContext, R.string.Wrong_Old_Password, null);
								}
							});
							return;
						}

						// The new and confirm fields are compared only after the old password is
						// accepted, so a mismatch still costs one login call.
						final String newPass = mEdtNew.getText().toString();

						if(!newPass.equals(mEdtConfNew.getText().toString()))	{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ZenDialogHelp.showWarningDialog(mContext, R.string.New_Password_Does_Not_Match_Confirm_Password, null);									
								}
							});
							return;
						}

						// The key returned by the login, not the old password, is sent with the
						// new password.
						UpdateRootInfoTask updateRootInfoTask = new UpdateRootInfoTask(RootAccessActivity.this, new AsyncGatewayControlResponder() {

							@Override
							public void onSuccess() {
								ZenDialogHelp.showWarningDialog(mContext, R.string.Root_Password_Changed_Complete, null);	
							}

							@Override
							public void onFailure() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ZenDialogHelp.showWarningDialog(mContext, R.string.Wrong_Old_Password, null);
									}
								});
							}
						});
						updateRootInfoTask.execute(new UpdateRootInfoTask.RootInfo(rootKey, newPass));
					}

					@Override
					public void onFailure() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ZenDialogHelp.showWarningDialog(mContext, R.string.Wrong_Old_Password, null);
							}
						});
					}
				});
				rootLoginTask.execute(oldPass);
			}
		});	

		builder.setNegativeButton(mContext.getString(R.string.Cancel), null);
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {
		mMemberTab = (RadioButtonEx) findViewById(R.id.btn_root_member);
	}

	private void initData() {
		mKey = getIntent().getStringExtra("KEY");
		mMemberTab.setChecked(true);
		// The fragment is read back from the weak reference; replaceFragment sets mCurFragment
		// again.
		mCurFragment = mFamilyFragment.get();
		replaceFragment(mCurFragment);
	}

	private void initClickListener() {
		initMemberClick();
	}

	private void initMemberClick() {
		mMemberTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurFragment != mFamilyFragment.get()) {
					replaceFragment(mFamilyFragment.get());
				}
			}
		});
	}

	private void replaceFragment(BaseFragment fragment) {
		mCurFragment = fragment;
		// A fragment already attached is left as is, so it is neither given new arguments nor
		// replaced again.
		if (mCurFragment.isAdded())
			return;

		Bundle bundle = new Bundle();
		// Passes the "KEY" extra on unchanged; it is null when the intent carries none.
		bundle.putString("KEY", mKey);
		mCurFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.root_access_content, mCurFragment).commit();
	}

	private void addNewUser() {
		UserAddTask addNewUser = new UserAddTask(this, false, new AsyncGatewayAccessResponder<String>() {

			@Override
			public void onSuccess(String result) {
			}
		});
		// The gateway comes from AccountManager, and the responder ignores the returned string.
		addNewUser.execute(AccountManager.getInstance().getGateway());
	}
}
