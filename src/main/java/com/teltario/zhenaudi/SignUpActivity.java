/*
 * Shows a registration form for name, email and two password fields, checks the input locally, and
 * submits email and password on a shared thread pool. onCreate tints the status bar, then
 * initialize wires views and listeners in that order, and finally stores the analytics tracker,
 * which only the sign-up click reads. Text watchers, the Done action and the checkbox keep the
 * sign-up button enabled only while the fields look plausible, and SignUp repeats stricter checks
 * before showing the progress dialog. The pool callback dismisses that dialog and, on the UI
 * thread, either logs in and finishes with result 292 or shows a warning; back press finishes with
 * 293.
 */
package com.teltario.zhenaudi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.account.AsusAccountManager;
import com.teltario.account.WSResultCode;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.internet.Connectivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.threadpool.TaskBuilder;
import com.threadpool.TaskCallback;
import com.threadpool.ThreadPoolManager;

public class SignUpActivity extends Activity {
    /**
     * Simple class name, wrapped in brackets to form the log tag in handleSignOut.
     */
    private static final String LOG_TAG = SignUpActivity.class.getSimpleName();
    /**
     * Set to this activity in initView; toasts, the span colour lookup and the connectivity check
     * read it.
     */
    private Context mContext;

    private ImageButton btnSignUp;
    private EditText userId;
    private EditText passWord;
    private EditText passWord2;
    private EditText userName;
    private CheckBox checkbox_legal;
    private TextView txtSignIn, txtLegalLink;

    private Tracker mTracker;
    /**
     * Built once in initView and reused for every submission: SignUp shows it, and the task
     * callback or handleSignOut destroys it.
     */
    ProgressDialog mDlgProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign_up);

        // Status bar tinting is applied only from API 19 upward; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= 19) { // 19 == KITKAT
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.login_background);
        }

        // The click listener reads mTracker only when the button is pressed, after onCreate has
        // returned, so assigning the tracker after initialize still leaves it set in time.
        initialize();

        // The cast requires the app's declared application class to be this type; otherwise
        // onCreate ends with a ClassCastException.
        AsusHome application = (AsusHome) getApplication();
        mTracker = application.getDefaultTracker();
    }

    private void initView() {
        mContext = this;
        mDlgProgress = new ProgressDialog(this);
        
        txtSignIn = (TextView) this.findViewById(R.id.txt_sign_in);
        txtLegalLink = (TextView) this.findViewById(R.id.txt_legal);
        userName = (EditText) this.findViewById(R.id.edt_name);
        userId = (EditText) this.findViewById(R.id.edt_email);
        passWord = (EditText) this.findViewById(R.id.edt_password);
        passWord2 = (EditText) this.findViewById(R.id.edt_password_again);
        btnSignUp = (ImageButton) this.findViewById(R.id.btn_signup);
        checkbox_legal = (CheckBox) this.findViewById(R.id.checkbox_legal);
        // At start the button mirrors only the checkbox; the full rule in updateLoginButtonEnabled
        // first applies on the next edit, Done action or checkbox click.
        btnSignUp.setEnabled(checkbox_legal.isChecked());
    }

    @SuppressLint("ResourceAsColor")
    private void initialize() {
        // initView must run first, since initListener dereferences the view fields it fills.
        initView();

        initListener();
    }

    @SuppressLint("ResourceAsColor")
    private void initListener() {
        btnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is sent before any validation, so rejected attempts are counted as
                // clicks too.
                mTracker.send(new HitBuilders.EventBuilder()
                   .setCategory("Button")
                   .setAction("Click")
                   .setLabel("SignUp")
                   .build());
                SignUp();
            }
        });

        SpannableStringBuilder bulderSignIn = new SpannableStringBuilder(  
                 getString(R.string.already_account));  
        // Tapping "sign in" calls finish() without setResult, so the caller receives whatever
        // result was last set, RESULT_CANCELED if none.
        ClickableSpan signInClickSpan = new ClickableSpan() { 

            @Override
            public void onClick(View view) {
                finish();
            }   
            
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.white));
                ds.setUnderlineText(true);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };  
        String AllString1 = getString(R.string.already_account);  
        String AllString2 = getString(R.string.sign_in);    
  
        // The sign_in text must occur inside already_account; if already_account were "Have an
        // account? Sign in" and sign_in "Sign in", start is 17 and the span covers 17 to 24.
        int start = AllString1.indexOf(AllString2);    
        bulderSignIn.setSpan(signInClickSpan,start,start+AllString2.length(),0);  
        // Without LinkMovementMethod the TextView would not forward touches to its spans, so
        // neither link would react.
        txtSignIn.setMovementMethod(LinkMovementMethod.getInstance());  
        txtSignIn.setText(bulderSignIn); 
        
        SpannableStringBuilder bulderLegal = new SpannableStringBuilder(  
                getString(R.string.legal_link));    
        // Each URLSpan opens its URL through an ACTION_VIEW intent when its range is tapped.
        URLSpan IJCDRS = new URLSpan(getString(R.string.asus_term_of_use_url));
        URLSpan IJCSTOT = new URLSpan(getString(R.string.asus_privacy_url));
        
        String LegalString = getString(R.string.legal_link);
        String IJCDRS_String = getString(R.string.TermsOfUse); 
        String IJCSTOT_String = getString(R.string.PrivatePrivacy);
        // Same substring lookup as above: the TermsOfUse and PrivatePrivacy texts must both appear
        // inside legal_link for the ranges to be valid.
        int start_IJCDRS = LegalString.indexOf(IJCDRS_String);
        int end_IJCDRS = start_IJCDRS+IJCDRS_String.length();
        int start_IJCSTOT = LegalString.indexOf(IJCSTOT_String);
        int end_IJCSTOT = start_IJCSTOT +IJCSTOT_String.length();

        // Each link range gets three spans stacked on it: bold style, the URL target and white
        // text.
        bulderLegal.setSpan(new StyleSpan(Typeface.BOLD), start_IJCDRS, end_IJCDRS,0);    
        bulderLegal.setSpan(IJCDRS, start_IJCDRS, end_IJCDRS,0);    
        bulderLegal.setSpan(new ForegroundColorSpan(Color.WHITE), start_IJCDRS, end_IJCDRS,0);   
        
        bulderLegal.setSpan(new StyleSpan(Typeface.BOLD), start_IJCSTOT, end_IJCSTOT,0);    
        bulderLegal.setSpan(IJCSTOT, start_IJCSTOT, end_IJCSTOT,0);   
        bulderLegal.setSpan(new ForegroundColorSpan(Color.WHITE), start_IJCSTOT, end_IJCSTOT,0);
        
        txtLegalLink.setMovementMethod(LinkMovementMethod.getInstance());  
        txtLegalLink.setText(bulderLegal);

        initEditorAction();
    }

    private void initEditorAction() {
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action id ends up returning true, so this listener consumes all editor
                // actions on the field it is attached to.
                boolean isHandledAction = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    EditText[] items = new EditText[] {
                            userName, userId, passWord
                    };
                    // Starting at index 1 means only userId and passWord are inspected; the first
                    // empty one takes focus and the search stops.
                    for (int index = 1; index < items.length; index++) {
                        EditText item = items[index];
                        if (TextUtils.isEmpty(item.getText())) {
                            item.requestFocus();
                            break;
                        }
                    }
                    // Focus is cleared and the keyboard hidden using this field's window token,
                    // then the button state is recomputed.
                    v.clearFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    updateLoginButtonEnabled();

                    isHandledAction = true;
                    break;
                default:
                    isHandledAction = true;
                    break;
                }
                return isHandledAction;
            }
        };

        // Only afterTextChanged does work: each edit in the email or either password field
        // re-evaluates the button.
        TextWatcher afterTextChangedListener = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonEnabled();
            }
        };

        // Only the confirm-password field handles the Done action.
        passWord2.setOnEditorActionListener(editorActionListener);
        userId.addTextChangedListener(afterTextChangedListener);
        passWord.addTextChangedListener(afterTextChangedListener);
        passWord2.addTextChangedListener(afterTextChangedListener);
    }
    
    /**
     * Public with a single View parameter, the signature Android requires for an android:onClick
     * handler declared in XML.
     */
    public void onCheckboxClicked(View view) {
        updateLoginButtonEnabled();
    }

    /**
     * Untitled dialog whose OK listener does nothing; AlertDialog dismisses itself when a button
     * is pressed.
     */
    private void CreateWarningDialog(String message){     
        AlertDialog.Builder redoAlert = new AlertDialog.Builder(this);
        redoAlert.setTitle(null);
        redoAlert.setMessage(message);
        redoAlert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
   
            @Override
            public void onClick(DialogInterface dialog, int which) {         
            	
            }
        });
        AlertDialog alertDialog = redoAlert.create();
        alertDialog.show();
    }
    
    private void SignUp() {
        if (TextUtils.isEmpty(userId.getText().toString().trim())) {

        	Toast.makeText(mContext,  
    			mContext.getString(R.string.Please_input_email),  
    					Toast.LENGTH_SHORT).show();

        	return;
        }

        // The email is trimmed before matching, so surrounding spaces do not fail the pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(userId.getText().toString().trim()).matches()) {

        	Toast.makeText(mContext,  
    			mContext.getString(R.string.Email_invalid),  
    					Toast.LENGTH_SHORT).show();
        	
        	return;
        }

        if (TextUtils.isEmpty(passWord.getText().toString().trim())) {

            Toast.makeText(mContext,  
    			mContext.getString(R.string.Please_input_password),  
    					Toast.LENGTH_SHORT).show();

        	return;
        }

        // Length is measured untrimmed and must lie in 8..25 inclusive: 8 passes, 26 fails; eight
        // spaces never get here because the trimmed emptiness check above rejects them.
        if (passWord.getText().toString().length()<8 ||
        	passWord.getText().toString().length()>25){

            Toast.makeText(mContext,  
    			mContext.getString(R.string.Password_length_error),  
    					Toast.LENGTH_SHORT).show();

        	return;
        }

        // compareTo returns 0 only for identical strings, so the two entries must match exactly,
        // including case.
        if (passWord.getText().toString().compareTo(passWord2.getText().toString()) != 0){

            Toast.makeText(mContext,  
    			mContext.getString(R.string.The_password_different),  
    					Toast.LENGTH_SHORT).show();

        	return;
        }
        
		if (!checkbox_legal.isChecked()){

            Toast.makeText(mContext,  
            		mContext.getString(R.string.Please_agree_the_Terms_of_Use_Notice),  
					Toast.LENGTH_SHORT).show();

        	return;
		}

        // The dialog is shown before the task is queued, so the callback always has a visible
        // dialog to destroy.
        ZenDialogHelp.showProgressDialog(this, mDlgProgress, R.string.Registering);

        TaskCallback cb = new TaskCallback() {
            @Override
            public void onTaskFinished(final Object result) {

            	// Work on views after this point is posted through runOnUiThread.
            	ZenDialogHelp.DestroyProgressDialog(mDlgProgress);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // A null result shows nothing; the dialog is already gone and the form
                        // stays open.
                        if (result != null) {
                            String message = SignUpActivity.this.getResources().getString(R.string.sign_up_failed);
                            WSResultCode wsResult = (WSResultCode) result;
                            if(wsResult == WSResultCode.SUCCESS) {
                                // Result 292 tells the caller registration succeeded; login uses
                                // the email text as typed.
                                setResult(292);
                                AccountManager.getInstance().Login(userId.getText().toString());
                                SignUpActivity.this.finish();
                            } else {
                            	// The message starts as sign_up_failed and is replaced only for an
                            	// existing account or a network code, so any other code, e.g. one
                            	// ordered before ACCESS_NETWORK_TIMEOUT, still shows
                            	// sign_up_failed.
                            	if(wsResult == WSResultCode.ALREADY_REGISTERED) {
                                    message = SignUpActivity.this.getResources().getString(R.string.account_already_exists);
                            	} else if(wsResult == WSResultCode.ACCESS_NETWORK_TIMEOUT || wsResult == WSResultCode.NO_NETWORK_ERROR) {
                            		message = SignUpActivity.this.getResources().getString(R.string.internet_disconnected);
                                } else if(wsResult.ordinal() < WSResultCode.ACCESS_NETWORK_TIMEOUT.ordinal()){
                            		message = SignUpActivity.this.getResources().getString(R.string.sign_up_failed);
                            	}
                                
                                CreateWarningDialog(message);
                            }

                        }
                    }
                });
            }

        };
        ThreadPoolManager.getInstance().executeTaskWithCallback(new TaskBuilder(cb) {

            @Override
            public Object ToDo() {
                // Runs on a pool thread and returns the web service result code that the callback
                // receives as result.
                return AsusAccountManager.instance().signUp(AsusAccountManager.SSO_TYPE.ASUS, userId.getText().toString(),
                        passWord.getText().toString());
            }

        });
    }
    
    private void updateLoginButtonEnabled() {
        // Looser than SignUp: it needs a non-empty email, a password of at least 8 characters, a
        // non-empty confirmation and the checkbox, so a 30-character password enables the button
        // yet SignUp still rejects it.
        boolean isEnabled = !TextUtils.isEmpty(userId.getText())
                && !TextUtils.isEmpty(passWord.getText()) 
                && passWord.getText().length() >= 8
                && !TextUtils.isEmpty(passWord2.getText())
                && checkbox_legal.isChecked();
        // setEnabled is called only when the state actually changes.
        if (btnSignUp.isEnabled() != isEnabled) {
            btnSignUp.setEnabled(isEnabled);
        }
    }
    
    @Override
    public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, otherwise the
		// caller would not receive 293.
		setResult(293);
		super.onBackPressed();
		finish();
	}

    /**
     * Status 0 behaves like a successful callback; otherwise connectivity is checked first, so
     * status 12 while offline still shows internet_disconnected rather than
     * account_already_exists.
     */
    public void handleSignOut(final int status) {
        Log.d("[" + SignUpActivity.LOG_TAG + "]", "[GetSignUp] Complete ......");   
        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        if (status == 0) {
            setResult(292);
            AccountManager.getInstance().Login(userId.getText().toString());
            finish();
        } else {
        	
            runOnUiThread(new Runnable() {
                public void run() {
                	 
		            String message;
                	
                	if(!Connectivity.isInternetConnected(mContext)) {
                        Log.d("[SignUpActivity.java]", "[GetSignUpStatus] Ineternet is disconnected ...");
                        message = SignUpActivity.this.getResources().getString(R.string.internet_disconnected);
		            } else if(status == 12) {
                        Log.d("[SignUpActivity.java]", "[GetSignUpStatus] Account Already Exists ...");
                        message = SignUpActivity.this.getResources().getString(R.string.account_already_exists);
		            } else {
                        Log.d("[SignUpActivity.java]", "[GetSignUpStatus] Failed to SignUp ...");
                        message = SignUpActivity.this.getResources().getString(R.string.sign_up_failed);
		            }
		            CreateWarningDialog(message); 
                }
            });
        }
    }
}
