/*
 * A process-wide singleton holds the signed-in id and password, the auto sign-in and logout flags,
 * country, language, push id and the gateway UID. setContext must run before any call that uses
 * mPreference or the context. It keeps the context weakly, creates the preference helper, and
 * loads the saved id, password and flags from it. The auto sign-in and logout setters write
 * through to preferences, while Login changes only the in-memory fields. Gateway access is
 * delegated to the application object, so the stored context must be an AsusHome.
 */
package com.teltario.zhenaudi.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.teltario.pushnotify.PrivateProfile;
import com.teltario.zhenaudi.AsusHome;
import com.teltario.zhenaudi.common.SmartHomePreference;
import com.teltario.zhenaudi.gateway.GatewayConnector;
import com.teltario.zhenaudi.gateway.GatewayProxy;

import java.lang.ref.WeakReference;
import java.security.cert.Certificate;

public class AccountManager {

	/**
	 * The instance is created lazily on the first call, and the constructor is private, so this is
	 * the only way to get one.
	 */
	static public AccountManager getInstance() {
		if (mInstance == null)
			mInstance = new AccountManager();
		return mInstance;
	};
	
	private String mId;
	private String mPassword;
	private boolean mAllowAutoSignIn = false;
	private boolean mIsAccountLogout = false;
	/**
	 * Weak references let the Activity and Context be garbage collected, so get() may return null.
	 */
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
	private WeakReference<Context> mContext = new WeakReference<Context>(null);
	private static AccountManager mInstance = null;
	/**
	 * This default value is used until SetPushId replaces it.
	 */
	private String mPushId = "9182630917325098123";
	private GatewayProxy mGateway;
	private String mCountry;
	private SmartHomePreference mPreference;
	/**
	 * setContext sets this to true when a saved id is non-empty, and nothing here sets it back to
	 * false.
	 */
	private boolean mbIsHadAccount = false;
	private String mTutkUID;
	private String mLanguage;

	public Certificate ca = null;

	public boolean getAllowAutoSignIn() {
		return mAllowAutoSignIn;
	}
	public void setAllowAutoSignIn(boolean bAllow) {
		mAllowAutoSignIn = bAllow;
		// This requires an earlier setContext call, because until then mPreference is null.
		mPreference.RememberAllowAutoSignIn(mContext.get(), bAllow);
	}
	
	public boolean getIsAccountLogout() {
		return mIsAccountLogout;
	}
	
	public void setIsAccountLogou(boolean isLogout) {
		mIsAccountLogout = isLogout;
		mPreference.RememberIsAccountLogout(mContext.get(), isLogout);
	}
	
	// login without password, password is set to null
	public void Login(String id) {
		// The id is kept in memory only, with a null password, and nothing is written to
		// preferences.
		this.mId = id;
		mPassword = null;
		
	}
	
	// login
	public void Login(String id, String password) {
		this.mId = id;
		this.mPassword = password;
	}
	
	public void logout(Context context) {
		// This goes through getInstance, which returns this same object, to save the logout flag.
		// It then clears the saved login through a new preference object built from the given
		// context. The id and password end up as empty strings, not null.
		AccountManager.getInstance().setIsAccountLogou(true);
		SmartHomePreference preference = new SmartHomePreference(context);
		preference.ForgetLoggedInData(context);
		mPassword = "";
		mId = "";
	}
	
	public Activity getActivity() {
		return mActivity.get();
	}
	public void setActivity(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}
	public void setContext(Context context) {
		mContext = new WeakReference<Context>(context);
		mPreference = new SmartHomePreference(mContext.get());
		
		// The saved id and password replace any values already held in memory.
		mId = mPreference.getLoggedInId(mContext.get());
		mPassword = mPreference.getLoggedInPassword(mContext.get());
		
		mAllowAutoSignIn = mPreference.getAllowAutoSignIn(mContext.get());
		mIsAccountLogout = mPreference.getIsAccountLogout(mContext.get());
		// A null or empty saved id leaves mbIsHadAccount unchanged.
		if(mId != null && !mId.isEmpty()){
			mbIsHadAccount = true;
		}
	}
	public Context getContext() {
		return mContext.get();
	}
	public String getHG100KeyInfo() {
		return SmartHomePreference.getHG100KeyInfo(mContext.get());
	}
	public void setHG100KeyInfo(String data) {
		SmartHomePreference.setHG100KeyInfo(mContext.get(), data);
		// The raw data is saved first. Only non-empty data is parsed into a key ID before it
		// becomes the UID, so null or "" passes through unchanged.
		if(data != null && !data.isEmpty()){
			data = GatewayConnector.parseHG100KeyID(data);
		}
		setHG100TutkUID(data);
	}
	public String getHG100TutkUID() {
		return mTutkUID;
	}
	public void setHG100TutkUID(String data) {
		this.mTutkUID = data;
	}
	public boolean isHaveAccount(){
		return mbIsHadAccount;
	}
	
	public void setCountry(String country)
	{
		mCountry = country;
	}
	
	public String getCountry()
	{
		return mCountry;
	}
	
	public void setLanguage(String language) {
		mLanguage = language;
	}
	
	public String getLanguage() {
		return mLanguage;
	}
	
	public void rememberAccount(String name, String password) {
		mPreference.RememberLoggedInData(mContext.get(), name, password);
	}
	
	public void forgetAccount() {
		mPreference.ForgetLoggedInData(mContext.get());
	}
	
	private AccountManager() {}
	
	public String getId() {
		return this.mId;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getPushId() {
		// An empty push id, for example after SetPushId read the "" default, is replaced by
		// "fake_push_id".
		if (TextUtils.isEmpty(mPushId)) {
			return "fake_push_id";
		}
		return mPushId;
	}
	
	public void SetGateway(GatewayProxy gateway)
	{
		mGateway = gateway;
		((AsusHome) (mContext.get())).saveGateway(mGateway);
	}
	
	public GatewayProxy getGateway()
	{
		Context context = this.mContext.get();
		// This returns null instead of failing when no context was set or the context has been
		// collected.
		if(context == null){
			return null;
		}
		return ((AsusHome) context).getGateway();
	}
	
	public void SetPushId(Activity activity)
	{
		// The value is read from "PushDeviceId" in config.ini and defaults to "", which getPushId
		// then replaces with its fallback.
		mPushId = PrivateProfile.GetPrivateProfileWithString(activity, "PushDeviceId", "" , "config.ini");
	}
	
	private String parseName(String jid) {
		// The result is the text before the first '@', so "user@host" gives "user". A string with
		// no '@' is returned whole.
		int at_idx = TextUtils.indexOf(jid, '@');
		if (at_idx >= 0) {
			return TextUtils.substring(jid, 0, at_idx);
		} else {
			return jid;
		}
	}
}
