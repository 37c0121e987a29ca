/*
 * Shows an email-and-password registration form that, once the input passes local checks, sends a
 * registration request for the email and then hands over to SignUpMailActivity_JP. The request
 * runs on a new Thread per submission; on success it opens that screen with the email and password
 * under request code 288, and on failure it shows a warning chosen by connectivity.
 * onActivityResult relays result 292 or 293 from that screen as this activity's own result and
 * finishes, so the caller sees a single outcome for the whole flow. Button enabling, the sign-in
 * and legal links and back handling follow the same rules as the plain sign-up form.
 */
package com.teltario.zhenaudi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.teltario.allegrosmart.ASmart_WebInterface;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.internet.Connectivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SignUpActivity_JP extends Activity {
    /**
     * Holds "SignUpActivity", the other form's simple name, so both screens log under the same
     * tag.
     */
    private static final String LOG_TAG = SignUpActivity.class.getSimpleName();
    private Context mContext;
    private ImageButton btnSignUp;
    private EditText email;
    private EditText passWord;
    private EditText passWord2;
    private CheckBox checkbox_legal;
    private TextView txtSignIn, txtLegalLink;
    /**
     * Holds the thread started by the latest valid submission; a new one is created each time.
     */
    private Thread mMailSender = null;
    /**
     * Created in onCreate before initialize; only the submission thread uses it.
     */
    private ASmart_WebInterface mAsmart_webInterface = null;

    private Tracker mTracker;
    ProgressDialog mDlgProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign_up_jp);

        // Status bar tinting only applies from API 19 upward.
        if (Build.VERSION.SDK_INT >= 19) { // 19 == KITKAT
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.login_background);
        }
 
        mAsmart_webInterface = new ASmart_WebInterface();
        
        initialize();

        // The cast requires the app's declared application class to be this type, or onCreate
        // throws ClassCastException.
        AsusHome application = (AsusHome) getApplication();
        mTracker = application.getDefaultTracker();
    }

    private void initView() {
        mContext = this;
        mDlgProgress = new ProgressDialog(this);

        txtSignIn = (TextView) this.findViewById(R.id.txt_sign_in_jp);
        txtLegalLink = (TextView) this.findViewById(R.id.txt_legal_jp);
        email = (EditText) this.findViewById(R.id.edit_email_jp);
        passWord = (EditText) this.findViewById(R.id.edit_password_jp);
        passWord2 = (EditText) this.findViewById(R.id.edit_password2_jp);
        btnSignUp = (ImageButton) this.findViewById(R.id.btn_signup_jp);
        checkbox_legal = (CheckBox) this.findViewById(R.id.checkbox_legal_jp);
        // Initially the button mirrors only the checkbox; the full rule applies from the first
        // edit or checkbox click.
        btnSignUp.setEnabled(checkbox_legal.isChecked());
    }

    @SuppressLint("ResourceAsColor")
    private void initialize() {
        // Views must be found before initListener attaches anything to them.
        initView();

        initListener();
    }

    @SuppressLint("ResourceAsColor")
    private void initListener() {
        btnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is sent before validation, so rejected attempts are also
                // counted.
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
        // Tapping "sign in" finishes without setting a result, so the caller gets the last result
        // set, RESULT_CANCELED by default.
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
  
        // The sign_in text must be a substring of already_account; the clickable span covers
        // exactly that substring, e.g. 17 to 24 for "Sign in" inside "Have an account? Sign in".
        int start = AllString1.indexOf(AllString2);    
        bulderSignIn.setSpan(signInClickSpan,start,start+AllString2.length(),0);  
        // LinkMovementMethod is what routes taps to the spans; without it neither link responds.
        txtSignIn.setMovementMethod(LinkMovementMethod.getInstance());  
        txtSignIn.setText(bulderSignIn); 
       
        SpannableStringBuilder bulderLegal = new SpannableStringBuilder(  
                getString(R.string.legal_link));    
        URLSpan IJCDRS = new URLSpan(getString(R.string.asus_term_of_use_url));
        URLSpan IJCSTOT = new URLSpan(getString(R.string.asus_privacy_url));
        
        String LegalString = getString(R.string.legal_link);
        String IJCDRS_String = getString(R.string.TermsOfUse); 
        String IJCSTOT_String = getString(R.string.PrivatePrivacy);
        // Both link texts must occur inside legal_link; each range is its index plus the text
        // length.
        int start_IJCDRS = LegalString.indexOf(IJCDRS_String);
        int end_IJCDRS = start_IJCDRS+IJCDRS_String.length();
        int start_IJCSTOT = LegalString.indexOf(IJCSTOT_String);
        int end_IJCSTOT = start_IJCSTOT +IJCSTOT_String.length();

        // Each link range gets bold style, the URL target, which opens through ACTION_VIEW, and
        // white text.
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
                // Every action id returns true, so all editor actions on the confirm field are
                // consumed.
                boolean isHandledAction = false;
                switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    EditText[] items = new EditText[] {
                        email, passWord, passWord2 
                    };
                    // Walks all three fields from index 0 and focuses the first empty one, so an
                    // empty email takes focus before either password.
                    for (int index = 0; index < items.length; index++) {
                        EditText item = items[index];
                        if (TextUtils.isEmpty(item.getText())) {
                            item.requestFocus();
                            break;
                        }
                    }
                    // Focus is cleared and the keyboard hidden with this field's window token
                    // before the button is recomputed.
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

        // Each edit in any of the three fields re-evaluates the button through afterTextChanged.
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

        passWord2.setOnEditorActionListener(editorActionListener);
        email.addTextChangedListener(afterTextChangedListener);
        passWord.addTextChangedListener(afterTextChangedListener);
        passWord2.addTextChangedListener(afterTextChangedListener);
    }

    /**
     * Public with one View parameter, the signature needed for an android:onClick handler in XML.
     */
    public void onCheckboxClicked(View view) {
        updateLoginButtonEnabled();
    }

    /**
     * Untitled warning dialog; the empty OK listener relies on AlertDialog dismissing itself on
     * button press.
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
    
    /**
     * Checks run in order and the first failure toasts and returns: empty email, bad format, empty
     * password, length outside 8..25, mismatch, unchecked terms.
     */
    private void SignUp() {
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
        	Toast.makeText(mContext,  
        			mContext.getString(R.string.Please_input_email),  
        					Toast.LENGTH_SHORT).show();
            
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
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
        
        // Length is counted untrimmed: 8 and 25 pass, 7 and 26 fail.
        if (passWord.getText().toString().length()<8 ||
        	passWord.getText().toString().length()>25){

            Toast.makeText(mContext,  
            	mContext.getString(R.string.Password_length_error),  
    					Toast.LENGTH_SHORT).show();

        	return;
        }

        // compareTo is 0 only for identical strings, so the confirmation must match exactly, case
        // included.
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

        // The dialog is shown before the thread starts so both branches have one to destroy.
        ZenDialogHelp.showProgressDialog(this, mDlgProgress, R.string.Registering);
        // The network request blocks, so it runs on its own thread instead of the UI thread.
        mMailSender = new Thread(new Runnable() {
            public void run() {
            	// The email field is read trimmed, as the checks above read it.
            	String _mail = email.getText().toString().trim();
            	// Returns only a boolean, so failure carries no reason; the message below is
            	// picked from connectivity alone.
            	boolean success = mAsmart_webInterface.userregistration_request(_mail);

                if (success) {
                	// The dialog is dismissed before the next screen opens.
                	ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                    
                    // To SignUpMailActivity_JP
        			Intent intent = new Intent(mContext, SignUpMailActivity_JP.class);
        			Bundle bundle = new Bundle();
        			
        			// The next screen reads these extras under the keys "email" and "password";
        			// the email is trimmed, the password is passed as typed.
        			bundle.putString("email", _mail);
        			bundle.putString("password", passWord.getText().toString());
               
        			intent.putExtras(bundle);
                    // Request code 288 is the one onActivityResult matches.
                    startActivityForResult(intent, 288);
                } else {
                	// On failure the progress dialog is dismissed and a warning is shown.
                	ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
                	runOnUiThread(new Runnable() {
                	    public void run() {
                	        // Connectivity is checked at failure time: connected shows
                	        // sign_up_failed, offline shows internet_disconnected.
                	        CreateWarningDialog(getString(Connectivity.isInternetConnected(mContext)
                	                ? R.string.sign_up_failed : R.string.internet_disconnected));
                	    }
                	});
                }
            }
        });
        mMailSender.start();
        
        return;
    }
    
    private void updateLoginButtonEnabled() {
        // Looser than SignUp: it requires a non-empty email, a password of at least 8 characters,
        // a non-empty confirmation and the checkbox, with no upper length bound, format or match
        // check.
        boolean isEnabled = !TextUtils.isEmpty(email.getText())
                && !TextUtils.isEmpty(passWord.getText()) 
                && passWord.getText().length() >= 8
                && !TextUtils.isEmpty(passWord2.getText())
                && checkbox_legal.isChecked();
        // setEnabled runs only when the state actually changes.
        if (btnSignUp.isEnabled() != isEnabled) {
            btnSignUp.setEnabled(isEnabled);
        }
    }
    
    @Override
    public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the caller receives 293.
		setResult(293);
		super.onBackPressed();
		finish();
	}

    /**
     * Status 0 logs in and finishes with 292; otherwise no internet wins over status 12, which
     * wins over the generic failure message.
     */
    public void handleSignOut(final int status) {
        Log.d("[" + LOG_TAG + "]", "[GetSignUp] Complete ......");   
        ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
        if (status == 0) {
            setResult(292);
            AccountManager.getInstance().Login(email.getText().toString());
            finish();
        } else {
        	
            runOnUiThread(new Runnable() {
                public void run() {
                	 
		            String message;
                	
                	if(!Connectivity.isInternetConnected(mContext)) {
                        Log.d("[SignUpActivity.java]", "[GetSignUpStatus] Ineternet is disconnected ...");
                        message = SignUpActivity_JP.this.getResources().getString(R.string.internet_disconnected);
		            } else if(status == 12) {
                        Log.d("[SignUpActivity.java]", "[GetSignUpStatus] Account Already Exists ...");
                        message = SignUpActivity_JP.this.getResources().getString(R.string.account_already_exists);
		            } else {
                        Log.d("[SignUpActivity.java]", "[GetSignUpStatus] Failed to SignUp ...");
                        message = SignUpActivity_JP.this.getResources().getString(R.string.sign_up_failed);
		            }
		            CreateWarningDialog(message); 
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 288 is handled; results 292 and 293 are passed straight up, and any other
        // code, such as RESULT_CANCELED, leaves this form open for another attempt.
        switch (requestCode){
        case 288:
            switch (resultCode){
            case 292:
            	setResult(292);
        		finish();
            	
                break;
                
            case 293:
            	setResult(293);
        		finish();
            	
            	break;
            	
            default:
                break;
            }
            
        }
    }
    
}
